package info.done.nios4.editing.editor;

import info.done.nios4.R;

/**
 * Editor di un campo sì/no: due scelte, 1 e 0.
 */
public class CampoEditorCheckFragment extends CampoEditorTendinaIntegerFragment {

    @Override
    protected void caricaScelte() {
        valori.add(1L);
        etichette.add(getString(R.string.YES));
        valori.add(0L);
        etichette.add(getString(R.string.NO));
    }
}
