/*
 * Settings tab for so_allocators records, named by allocatorname and queried with "ind" and eli =
 * 0. A tap opens the allocator editor, and add opens the same editor for a new record.
 */
package info.done.nios4.settaggi;

import android.content.ContentValues;

import info.done.syncone.Syncone;

import java.util.List;

/**
 * Tab dei ripartitori (so_allocators): il tocco apre RipartitoriEditorActivity, "aggiungi" ne crea uno nuovo.
 */
public class RipartitoriFragment extends SettaggiRecordFragment {

	public static RipartitoriFragment newInstance() {
		return new RipartitoriFragment();
	}

	public static List<ContentValues> getRipartitori(Syncone syncone) {
		// The query is given "ind", not the name column, so the list does not follow
		// allocatorname.
		return syncone.modelForTable("so_allocators", null, "ind", true, "eli = 0", null);
	}

	@Override
	protected List<ContentValues> getRecords(Syncone syncone) {
		return getRipartitori(syncone);
	}

	@Override
	protected String getCampoNome() {
		// Column whose value the base adapter shows on each row.
		return "allocatorname";
	}

	@Override
	protected void apriEditor(String gguid) {
		RipartitoriEditorActivity.startActivity(requireContext(), gguid);
	}

	@Override
	public boolean settaggiHasAdd() {
		return true;
	}

	@Override
	public void settaggiAdd() {
		// No gguid is passed. The base class reloads the records in onStart, so a record saved in
		// the editor appears when the user comes back.
		RipartitoriEditorActivity.startActivityForNew(requireContext());
	}

}
