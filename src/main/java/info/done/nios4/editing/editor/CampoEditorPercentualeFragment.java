package info.done.nios4.editing.editor;

/**
 * Editor di una percentuale: numero con decimali.
 */
public class CampoEditorPercentualeFragment extends CampoEditorRealFragment {
}
