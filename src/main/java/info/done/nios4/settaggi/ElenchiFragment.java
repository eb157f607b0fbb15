/*
 * Settings tab that lists the so_lists records by their listname, using the condition eli = 0. A
 * tap opens the list editor, and no add button is offered.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;

import info.done.syncone.Syncone;

import java.util.List;

/**
 * Tab delle liste (so_lists): un elenco dei nomi, il tocco apre ElenchiEditorActivity.
 */
public class ElenchiFragment extends SettaggiRecordFragment {

	public static ElenchiFragment newInstance() {
		return new ElenchiFragment();
	}

	public static List<ContentValues> getElenchi(Syncone syncone) {
		// Static, so the same query can be run without a fragment instance.
		return syncone.modelForTable("so_lists", null, "listname", true, "eli = 0", null);
	}

	@Override
	protected List<ContentValues> getRecords(Syncone syncone) {
		return getElenchi(syncone);
	}

	@Override
	protected String getCampoNome() {
		// The base adapter reads this column for the text of each row.
		return "listname";
	}

	@Override
	protected void apriEditor(String gguid) {
		ElenchiEditorActivity.startActivity(requireContext(), gguid);
	}

	/**
	 * The tab reports that it has no add action, so settaggiAdd below stays empty.
	 */
	@Override
	public boolean settaggiHasAdd() {
		return false;
	}

	@Override
	public void settaggiAdd() {
	}

}
