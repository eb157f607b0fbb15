package info.done.nios4.editing.editor;

/**
 * Editor di un contatore: un testo libero; lasciato vuoto, il valore viene assegnato al
 * salvataggio del record.
 */
public class CampoEditorContatoreFragment extends CampoEditorTestoFragment {
}
