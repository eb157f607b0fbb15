package info.done.nios4.editing.dettaglio;

import info.done.syncone.SynconeCampo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Un pannello del dettaglio: i campi da mostrare in ordine (rows) e i nomi di quelli nascosti.
 */
public class Pannello {

    public String nome = "";
    public final List<SynconeCampo> rows = new ArrayList<>();
    public final Set<String> hidden = new HashSet<>();

    public Pannello() {
    }

    public Pannello(List<SynconeCampo> rows) {
        this.rows.addAll(rows);
    }
}
