package info.done.nios4.moduli.dashboard;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.Pannello;
import info.done.nios4.editing.dettaglio.PannelloAdapter;
import info.done.nios4.script.AzioniPulsanteUtils;
import info.done.nios4.script.ScriptLibrary;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe per la gestione del contenuto del widget speciale per la visualizzazione delle voci del menu come pulsanti.
 */
public final class WidgetPulsanti {

    public static void fill(@NonNull Activity activity, @NonNull Syncone syncone, @NonNull JSONObject item, @NonNull FrameLayout layout, boolean isBig, ScriptLibrary.Program.Implementation scriptsImplementation) {

        // Recupero il contesto
        final Context context = layout.getContext();

        // Carico la vista per il tipo di widget
        @SuppressLint("InflateParams") View root = LayoutInflater.from(context).inflate(R.layout.item_dashboard_widget_pulsanti, layout, false);

        // Creo il viewer dei dati (utilizzo l'oggetto pannello solo per la creazione dei campi, non utilizzandolo comunque come riferimento per i singoli campi)
        final Pannello dataViewer = new Pannello();

        // Recupero l'array di bottoni
        final JSONArray buttonsArray = item.optJSONArray("BUTTONS");

        // Se l'array è valorizzato genero i campi corrispondenti
        if (buttonsArray != null) {
            for (int i = 0; i < buttonsArray.length(); ++i) {
                // Ottengo i dati del pulsante
                final JSONObject buttonInfo = buttonsArray.optJSONObject(i);

                // Se sono presenti creo il pulsante corrispondente
                if (buttonInfo != null) {
                    try {
                        // Creo l'oggetto Json per parameters
                        JSONObject parameters = new JSONObject();
                        parameters.put("IMAGE", buttonInfo.optInt("IMAGE", 0));
                        final JSONArray azioni = buttonInfo.optJSONArray("ACTIONS");
                        parameters.put("ACTIONS", azioni != null ? azioni : new JSONArray());

                        // Creo lo stile
                        JSONObject style = new JSONObject("{\"L\": 4, \"TF\": 0, \"CDT\": -16777216, \"CDS\": -1, \"CCT\": -16777216, \"CCS\": -1, \"CTE\": -12490271, \"CBO\": -4144960}");
                        style.put("CDS", buttonInfo.optInt("CDS", style.optInt("CDS")));
                        style.put("CDT", buttonInfo.optInt("CDT", style.optInt("CDT")));
                        style.put("L", buttonInfo.optInt("L", style.optInt("L")));

                        // Creo il campo
                        SynconeCampo buttonField = new SynconeCampo("button" + i, 33, null, null, null);
                        buttonField.setEtichetta(buttonInfo.optString("LABEL", ""));
                        buttonField.setPermessiVisualizzazione(2147483647L);
                        buttonField.setPermessiEditazione(2147483647L);
                        buttonField.setJsonParametri(parameters);
                        buttonField.setJsonStile(style);

                        // Aggiungo il campo
                        dataViewer.rows.add(buttonField);
                    } catch (JSONException ignore) {
                        // Ignoro eventuali problemi
                    }
                }
            }
        }

        // Ottengo la lista dell'interfaccia
        final RecyclerView dataList = root.findViewById(R.id.list);
        dataList.setLayoutManager(new LinearLayoutManager(context));

        //  Aggiungo l'adapter, in lettura di riga, con una larghezza fissa
        dataList.setAdapter(new PannelloAdapter(dataViewer, 8, SynconeCampoView.CampoViewHost.DYNAMIC, new SynconeCampoView.SimpleListener() {
            @Override
            public void hasBeenSelected(SynconeCampoView view) {
                SynconeCampo campo = view.getCampo();
                if (campo != null) { // Ci può essere sempre, ma è meglio controllare

                    // Ottengo i valori
                    JSONObject parameters = campo.getJsonParametriOrEmpty();
                    final JSONArray buttonActions = parameters.optJSONArray("ACTIONS");

                    // Eseguo le azioni del pulsante cliccato
                    AzioniPulsanteUtils.executeAzioniPulsante(context, activity, syncone, buttonActions, scriptsImplementation);

                }


            }
        }));

        // Aggiorno i parametri
        boolean scroolAttivi = !isBig;
        ViewGroup.LayoutParams params = dataList.getLayoutParams();
        params.height = scroolAttivi ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        dataList.setLayoutParams(params);
        dataList.setVerticalScrollBarEnabled(scroolAttivi);
        dataList.setNestedScrollingEnabled(scroolAttivi);
        dataList.setOverScrollMode(scroolAttivi ? View.OVER_SCROLL_IF_CONTENT_SCROLLS : View.OVER_SCROLL_NEVER);

        // Aggiungo la vista alla parte dinamica del widget
        layout.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, scroolAttivi ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT));

    }

}
