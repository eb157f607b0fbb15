package info.done.nios4.editing;

import android.content.ContentValues;
import android.content.Context;

import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeUtils;

import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Operazioni chiamate prima di salvare il campo SynconeCampo
 */
public final class FinalizeUpdateCampo {
    /**
     * Operazioni relative alle sottotabelle in attesa di salvataggio.
     * @param campo Campo in movimento in cui elaborare i dati utili
     * @param campi Lista degli altri campi al di fuori del campo da cui raccogliere o in cui impostare valori
     * @param context Context
     * @param dataSource DataSource in cui reperire dati (espressioni)
     */
    public static Set<String> finalizeUpdateCampoSottotabella(SynconeCampo campo, Map<String, SynconeCampo> campi, Context context, Operazionale.DataSource dataSource) {
        Set<String> changedFields = new HashSet<>();

        // Only type 20 fields are handled. Any other type, or a null campi, returns an empty set.
        if (campo.getTipoCampo() == 20) {
            // The hints are read first because the user info is cleared right after. A hint set by
            // the editor, or by the matching pass below, applies to exactly one finalize call.
            String userInfo_gguid = campo.getUserInfoValueAsString("editor_sottotabella_gguid");
            String userInfo_gguid_sub = campo.getUserInfoValueAsString("editor_sottotabella_gguid_sub");
            boolean userInfo_skipAbbinamenti = campo.getUserInfoValueAsBoolean("editor_sottotabella_skip_abbinamenti", false);
            boolean userInfo_ignoreInclusiveFreeText = campo.getUserInfoValueAsBoolean("editor_sottotabella_ignore_free_text", false);
            campo.getUserInfo().clear();
            if(campi != null) {
                SynconeCampo _gguid = campi.get("gguid_" + campo.getNomeCampo());
                changedFields = new HashSet<>();
                if (_gguid != null) {
                    // A non-blank hint always wins. With no hint, an empty field clears its gguid
                    // companion, and otherwise the companion keeps its value. The companion is
                    // reported as changed in all three cases.
                    if (StringUtils.isNotBlank(userInfo_gguid)) {
                        _gguid.setObj(userInfo_gguid);
                    } else if (campo.isEmpty()) {
                        _gguid.setObj(null);
                    }
                    changedFields.add(_gguid.getNomeCampo());
                    // The skip flag turns off both the main matching pass and the subtab pass.
                    if(!userInfo_skipAbbinamenti) {
                        // The companion's value becomes the criterion for reading the source
                        // record, so matching runs only when the companion is not empty.
                        if (!_gguid.isEmpty() && campo.getJsonParametri() != null) {
                            String ntab = campo.getJsonParametri().optString("ntab");
                            JSONArray abbinamenti = campo.getJsonParametri().optJSONArray("ABBI");
                            if (StringUtils.isNotBlank(ntab) && abbinamenti != null) {
                                // When "txt" is positive and the ignore hint is not set, matches
                                // that target this field itself are skipped. For example, "txt":1
                                // skips them and "txt":0 keeps them.
                                boolean skipSameField = !userInfo_ignoreInclusiveFreeText && campo.getJsonParametri() != null && campo.getJsonParametri().optInt("txt") > 0;
                                Set<String> abbinatiCampi = finalizeUpdateCampoSottotabellaAbbinamenti(campo, campi, context, dataSource, ntab, _gguid.getObj().toString(), abbinamenti, skipSameField);
                                changedFields.addAll(abbinatiCampi);
                                changedFields.addAll(abbinatiCampi);
                            }
                        }
                    }
                }

                // This second pass uses only the first "subtab" entry, with the sub gguid hint as
                // criterion.
                if(!userInfo_skipAbbinamenti && StringUtils.isNotBlank(userInfo_gguid_sub) && campo.getJsonParametri() != null) {
                    JSONObject sub;
                    try {
                        // A missing "subtab" array, an empty array or a missing "ntab" throws
                        // JSONException, which skips this pass without any change.
                        sub = campo.getJsonParametri().getJSONArray("subtab").getJSONObject(0);
                        String ntab = StringUtils.defaultIfBlank(sub.getString("ntab"), null);
                        JSONArray abbinamenti = sub.optJSONArray("ABBI");
                        if(ntab != null && abbinamenti != null) {
                            // skipSameField is false here, so subtab matches may overwrite this
                            // field too.
                            Set<String> abbinatiCampi = finalizeUpdateCampoSottotabellaAbbinamenti(campo, campi, context, dataSource, ntab, userInfo_gguid_sub, abbinamenti, false);
                            changedFields.addAll(abbinatiCampi);
                        }
                    } catch (JSONException ignored) {
                    }
                }
            }
        }

        return changedFields;
    }


    /**
     * Sottooperazione rispetto a finalizeUpdateCampoSottotabella per calcolare gli abbinamenti.
     * @param campo Campo in movimento
     * @param campi Altri campi in cui reperire/riportare informazioni
     * @param context Context
     * @param dataSource DataSource in cui reperire dati (espressioni)
     * @param refTabella Tabella considerata l'orgine dei dati da trasferire ad altri campi
     * @param refCriterio Criterio in @refTabella in cui l'espressione locale dovrà cercare il valore da usare
     * @param abbi Json di abbinamenti
     * @param skipSameField Ignora gli abbinamenti del campo con se stesso
     * @return Set di soli campi interessati.
     */
    private static Set<String> finalizeUpdateCampoSottotabellaAbbinamenti(SynconeCampo campo, Map<String, SynconeCampo> campi, Context context, Operazionale.DataSource dataSource, String refTabella, String refCriterio, JSONArray abbi, boolean skipSameField) {
        // An empty priorFields means no destination is protected from being overwritten.
        return finalizeUpdateCampoSottotabellaAbbinamenti(campo, campi, context, dataSource, refTabella, refCriterio, abbi, skipSameField, new HashSet<>());
    }



    /**
     * Sottooperazione rispetto a finalizeUpdateCampoSottotabella per calcolare gli abbinamenti.
     * @param campo Campo in movimento
     * @param campi Altri campi in cui reperire/riportare informazioni
     * @param context Context
     * @param dataSource DataSource in cui reperire dati (espressioni)
     * @param refTabella Tabella considerata l'orgine dei dati da trasferire ad altri campi
     * @param refCriterio Criterio in @refTabella in cui l'espressione locale dovrà cercare il valore da usare
     * @param abbi Json di abbinamenti
     * @param skipSameField Ignora gli abbinamenti del campo con se stesso
     * @param priorFields Set di campi che, se già valorizzati, non vengono sovrascritti
     * @return Set dei campi modificati
     */
    private static Set<String> finalizeUpdateCampoSottotabellaAbbinamenti(SynconeCampo campo, Map<String, SynconeCampo> campi, Context context, Operazionale.DataSource dataSource, String refTabella, String refCriterio, JSONArray abbi, boolean skipSameField, Set<String> priorFields) {
        // closeDatabase is called at the end only when openDatabase returned true.
        Syncone syncone = DatabaseManager.getCurrentSynconeNN(context);
        boolean isOpen = syncone.openDatabase();
        // refRecord is the source row in refTabella found by refCriterio. It may be null, as the
        // check below shows.
        ContentValues refRecord = syncone.modelForTable(refTabella, refCriterio);
        String fieldName = campo.getNomeCampo();
        Set<String> targetFieldsChanged = new HashSet<>();
        // Each entry pairs a "FROM" expression, evaluated on refRecord, with a "TO" expression
        // whose local field names are the destinations. Entries that are not objects are skipped.
        for(int i = 0; i < abbi.length(); i++) {
            JSONObject abbinamento = abbi.optJSONObject(i);
            if(abbinamento != null) {
                Map<String, Set<String>> destinationFieldsMap = Operazionale.expressionFieldsNames(abbinamento.optString("TO"));
                Set<String> destinationFieldsLocals = destinationFieldsMap.get("local");

                // Impostiamo i campi in destinationFields partendo dallo stesso record della sottotabella.
                if(destinationFieldsLocals != null) {
                    for(String destinationField : destinationFieldsLocals) {
                        // A destination equal to this field is skipped only when skipSameField is
                        // true.
                        if(!destinationField.equals(fieldName) || !skipSameField) {
                            SynconeCampo destinationFieldCampo = campi.get(destinationField);
                            if (destinationFieldCampo != null) {
                                String originFieldExpression = abbinamento.optString("FROM"); // Espressione da applicare al recordFrom
                                // A field listed in priorFields keeps a non-empty value, but is
                                // still filled when it is empty.
                                if(priorFields.contains(destinationField) && !destinationFieldCampo.isEmpty()) {
                                    Timber.v("ABBINAMENTO PER %s.%s: %s.%s -> %s.%s (saltato per non sovrascrivere)", campo.getNomeTabella(), fieldName, refTabella, originFieldExpression, destinationFieldCampo.getNomeTabella(), destinationField);
                                } else {
                                    Timber.v("ABBINAMENTO PER %s.%s: %s.%s -> %s.%s", campo.getNomeTabella(), fieldName, refTabella, originFieldExpression, destinationFieldCampo.getNomeTabella(), destinationField);
                                    String obj = Operazionale.stringByReplacingVariableDescription(context, originFieldExpression, refRecord, dataSource, null);
                                    // Another type 20 destination gets its gguid hint from
                                    // refRecord column "gguid_" plus the origin field name. For
                                    // example, a FROM naming field x reads "gguid_x". The
                                    // recursive call then consumes that hint and runs that field's
                                    // own matches, whose changed names are merged here. This
                                    // fieldName is excluded so the field never recurses on itself.
                                    if (destinationFieldCampo.getTipoCampo() == 20 && !destinationField.equals(fieldName) && refRecord != null) {
                                        // Recuperiamo il criterio da usare per poi usarlo in finalizeUpdateCampoSottotabella se necessario.
                                        String originFieldName = Operazionale.nomeCampoInChiaveEspressione(originFieldExpression);
                                        String _gguid_origin = "gguid_" + originFieldName;
                                        String _gguid_valore = refRecord.getAsString(_gguid_origin);
                                        destinationFieldCampo.getUserInfo().put("editor_sottotabella_gguid", _gguid_valore);
                                        destinationFieldCampo.setObj(obj);
                                        targetFieldsChanged.addAll(finalizeUpdateCampoSottotabella(destinationFieldCampo, campi, context, dataSource));
                                    } else if (SynconeUtils.isProbablyTID(obj) && Objects.equals(SynconeCampo.GRUPPI_TIPI_CAMPO.get(destinationFieldCampo.getTipoCampo()), 1)) {
                                        Date objAsDateFromTID = SynconeUtils.getDateFromTid(SynconeCampo.objToLong(obj));
                                        obj = SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT, true, false).format(objAsDateFromTID);
                                        destinationFieldCampo.setObj(obj);
                                    } else {
                                        destinationFieldCampo.setObj(obj);
                                    }
                                    // The destination is reported even when the new value equals
                                    // the old one.
                                    targetFieldsChanged.add(destinationField);
                                }
                            }
                        }
                    }
                }
            }
        }
        if(isOpen) {
            syncone.closeDatabase();
        }

        return targetFieldsChanged;
    }

    /**
     * This applies the same gguid hint rule as for type 20, for type 22 with
     * "editor_albero_gguid", but runs no matching.
     */
    public static Set<String> finalizeUpdateCampoAlbero(SynconeCampo campo, Map<String, SynconeCampo> campi) {
        Set<String> changedFields = new HashSet<>();

        if (campo.getTipoCampo() == 22) {
            String userInfo_gguid = campo.getUserInfoValueAsString("editor_albero_gguid");
            campo.getUserInfo().clear();
            if(campi != null) {
                SynconeCampo _gguid = campi.get("gguid_" + campo.getNomeCampo());
                if (_gguid != null) {
                    if (StringUtils.isNotBlank(userInfo_gguid)) {
                        _gguid.setObj(userInfo_gguid);
                    } else if (campo.isEmpty()) {
                        _gguid.setObj(null);
                    }
                    changedFields.add(_gguid.getNomeCampo());
                }
            }
        }

        return changedFields;
    }
    public static void finalizeUpdateCampoPosizioneGeografica(SynconeCampo campo, Map<String, SynconeCampo> campi) {
        if (campo.getTipoCampo() == 24) {
            // Both values are read before the user info is cleared below.
            double userInfo_lat = SynconeCampo.objToDouble(campo.getUserInfo().get("editor_lat"));
            double userInfo_lng = SynconeCampo.objToDouble(campo.getUserInfo().get("editor_lng"));

            campo.getUserInfo().clear();
            if (campi != null) {
                SynconeCampo _dat = campi.get("dat_" + campo.getNomeCampo());
                SynconeCampo _lat = campi.get("lat_" + campo.getNomeCampo());
                SynconeCampo _lng = campi.get("lng_" + campo.getNomeCampo());
                if (_dat != null) {
                    try {
                        // This writes {"lat":..,"lng":..}. For example, 45.5 and 9.2 give
                        // {"lat":45.5,"lng":9.2}. org.json rejects NaN or infinite doubles with
                        // JSONException, which leaves an empty string.
                        JSONObject json = new JSONObject();
                        json.put("lat", userInfo_lat);
                        json.put("lng", userInfo_lng);
                        _dat.setObj(json.toString());
                    } catch (JSONException e) {
                        // Non dovrebbe succedere.
                        _dat.setObj("");
                    }
                }
                // The separate fields are set only when both companions exist.
                if(_lat != null && _lng != null) {
                    // Impostazione anche dei campi lat e lng separati.
                    _lat.setObj(userInfo_lat);
                    _lng.setObj(userInfo_lng);
                }
            }
        }
    }
}
