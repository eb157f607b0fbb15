/*
 * Shows a form of editable fields for a script and reports how the form was closed. The activity
 * knows only a dataFormUID from its intent; the matching DataForm arrives as a sticky EventBus
 * event, which fills the title and the list and is then removed. Field editing goes through
 * CampoEditorManager, which asks this activity for neighbouring fields and for the name map. Every
 * close path posts a DismissEvent with the same UID, saying whether the X was used rather than
 * confirm.
 */
package info.done.nios4.script;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.Pannello;
import info.done.nios4.editing.dettaglio.PannelloAdapter;
import info.done.nios4.editing.editor.CampoEditorManager;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.reminders.ReminderNotificationReceiverActivity;
import info.done.nios4.utils.ui.ActivityUtils;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ScriptDataFormActivity extends ReminderNotificationReceiverActivity implements SynconeCampoView.Listener, CampoEditorManager.Owner {

	@BindView(R.id.title) TextView title;
	@BindView(R.id.list) RecyclerView list;

	private String dataFormUID;
	private CampoEditorManager editor;
	/**
	 * Defaults to true, so a plain back press is reported like the X button; only confirm sets it
	 * to false.
	 */
	private boolean closeWithX = true;
	private ListOrderedMap<String, SynconeCampo> fields = null;
	private PannelloAdapter adapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_script_data_form);
		ButterKnife.bind(this);
        if (savedInstanceState == null) {
            ActivityUtils.overrideTransitionOpenWithFade(this);
        }

        dataFormUID = getIntent().getStringExtra("dataFormUID");
		if (Build.VERSION.SDK_INT < 26) ActivityUtils.lockCurrentOrientation(this);

		editor = new CampoEditorManager(this, savedInstanceState);

		list.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with unregister in onStop; because the subscription is sticky, a DataForm posted
		// before the activity started is still delivered on registration.
		EventBus.getDefault().register(this);
	}

	@SuppressWarnings("unused")
	@Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
	public void onDataForm(ScriptLibrary.DataForm dataForm) {
		// Forms meant for another instance are ignored and stay sticky for that instance.
		if (dataForm.getUid().equals(dataFormUID)) {
			// Removing the sticky event keeps a later onStart from delivering it again and
			// rebuilding the list.
			EventBus.getDefault().removeStickyEvent(dataForm);
			title.setText(StringUtils.defaultIfBlank(dataForm.getTitle(), ""));
			fields = dataForm.getFields();
			adapter = new PannelloAdapter(new Pannello(fields.valueList()), 1, SynconeCampoView.CampoViewHost.DYNAMIC, this);
			list.setAdapter(adapter);
		}
	}

	@Override
	public void hasBeenSelected(SynconeCampoView campoView) {
		editorOpen(campoView.getCampo());
	}

	@Override
	public void editorOpen(SynconeCampo c) {
		if (c != null) editor.open(c, this);
		else editor.close();
	}

	@Override
	public Operazionale.DataSource editorGetDataSource() {
		return null;
	}

	@Override
	public SynconeCampo editorGetPreviousCampo(SynconeCampo c) {
		return editorFindPreviousOrNext(c, false);
	}

	@Override
	public SynconeCampo editorGetNextCampo(SynconeCampo c) {
		return editorFindPreviousOrNext(c, true);
	}

	private SynconeCampo editorFindPreviousOrNext(SynconeCampo c, boolean forward) {
		// Example: with fields a, b, c, the next field after b is c, and both the field before a
		// and the field after c are null; a field not in the form also gives null.
		List<SynconeCampo> campi = fields.valueList();
		if (campi.contains(c)) {
			int pos = campi.indexOf(c);
			pos += (forward ? 1 : -1);

			if ((pos >= 0) && (pos < campi.size())) return campi.get(pos);
		}
		return null;
	}

	@Override
	public Map<String, SynconeCampo> editorGetCampiPerNome(SynconeCampo qualeCampo) {
		// The whole form's map is returned, whichever field is asked about.
		return fields;
	}

	@Override
	public boolean isSelectable(SynconeCampoView campoView) {
		return true;
	}

	@OnClick(R.id.confirm)
	void confirm() {
		closeWithX = false;
		onBackPressed();
	}

	@OnClick(R.id.close)
	void close() {
		closeWithX = true;
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Posted after the activity starts finishing, so listeners learn the outcome for every
		// close path, including the hardware back key.
		EventBus.getDefault().post(new ScriptLibrary.DataForm.DismissEvent(dataFormUID, closeWithX));
		ActivityUtils.overrideTransitionCloseWithFade(this);
	}

	@Override
	protected void onStop() {
		EventBus.getDefault().unregister(this);
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null) {
			adapter.unload();
			adapter = null;
		}
	}

	@Override
	protected void notificationGoRequest(Callback go) {
		// The form is dismissed before the notification's action runs.
		onBackPressed();
		go.go(this);
	}
}
