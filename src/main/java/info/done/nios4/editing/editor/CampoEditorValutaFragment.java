package info.done.nios4.editing.editor;

/**
 * Editor di una valuta: numero con decimali.
 */
public class CampoEditorValutaFragment extends CampoEditorRealFragment {
}
