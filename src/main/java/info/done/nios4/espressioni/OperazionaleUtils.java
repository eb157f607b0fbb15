/*
 * Writes the results of a table's formulas into its fields. Expressions run in list order, and
 * each one whose key names a field in campi is evaluated by Operazionale. Numeric field types get
 * a number and others get the resolved text, and the result is stored even when it is null. An
 * optional modifier mapped to the same field is then applied to the stored value, and the names of
 * all assigned fields are returned.
 */
package info.done.nios4.espressioni;

import info.done.nios4.editing.Modificatore;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeTable;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;

import timber.log.Timber;

public final class OperazionaleUtils
{
  // ritorna il set di nomi di campo risolti
  public static Set<String> resolveExpressions(List<SynconeTable.Espressione> espressioni,
                                               Map<String, SynconeCampo> campi,
                                               Operazionale.DataSource dataSource)
  {
    // Defaults to no field snapshot and no modifiers.
    return resolveExpressions(espressioni, campi, dataSource, false);
  }

  // ritorna il set di nomi di campo risolti
  public static Set<String> resolveExpressions(List<SynconeTable.Espressione> espressioni,
                                               Map<String, SynconeCampo> campi,
                                               Operazionale.DataSource dataSource,
                                               boolean isSapC)
  {
    // Defaults to no modifiers.
    return resolveExpressions(espressioni, campi, dataSource, isSapC, null);
  }

  // ritorna il set di nomi di campo risolti
  public static Set<String> resolveExpressions(List<SynconeTable.Espressione> espressioni,
                                               Map<String, SynconeCampo> campi,
                                               Operazionale.DataSource dataSource,
                                               boolean isSapC,
                                               ListOrderedMap<String, Modificatore> modificatori)
  {
    Set<String> formulaSet = new HashSet<>();
    for(SynconeTable.Espressione exp : espressioni)
    {
      // The key may carry marks, so "[total]" looks up field total; keys that name no field are
      // skipped and left out of the result.
      String key = Operazionale.nomeCampoInChiaveEspressione(exp.getKey());
      SynconeCampo campoObj = campi.get(key);
      if(campoObj != null)
      {
        Map<String, Object> intestazione = null;
        if(isSapC)
        {
          // With isSapC, every field's current value is passed as a constant keyed "[name]", and
          // constants win over the DataSource. The snapshot is retaken for each expression, so
          // later formulas see values set by earlier ones. A null value still falls through to the
          // DataSource.
          intestazione = new HashMap<>();
          // TODO: performance!, get only the ones referenced in expression
          for(String o : campi.keySet())
          {
            intestazione.put("[" + o + "]", campi.get(o).getObj());
          }
        }

        Operazionale op = Operazionale.build(exp.getExp(), intestazione, dataSource);
        Object value;
        if(SynconeCampo.isNumber(campoObj.getTipoCampo()))
        {
          value = op.computeResult();
        }
        else
        {
          value = op.resolvedExpression();
        }
        if(value == null)
        {
          Timber.w("ERRORE CALCOLO ESPRESSIONE: %s := %s", exp.getKey(), exp.getExp());
        }
        // script_skip is set before each setObj, both here and for the modifier below.
        campoObj.getUserInfo().put("script_skip", true);
        campoObj.setObj(value);
        // vediamo se dopo l'espressione c'è un campo del tipo modificatore
        if(modificatori != null && modificatori.containsKey(key))
        {
          Modificatore m = modificatori.get(key);
          // The modifier applies only when its source field exists; it works on the value just
          // stored, read back as a double.
          if(campi.containsKey(m.getCampoModificatore()))
          {
            double originalValue = SynconeCampo.objToDouble(campoObj.getObj());
            String modificatore = campi.get(m.getCampoModificatore()).getObj().toString();
            Timber.v("MODIFICATORE: %s := %.2f %s", key, originalValue, StringUtils.defaultIfBlank(modificatore, "(empty)"));
            campoObj.getUserInfo().put("script_skip", true);
            campoObj.setObj(Modificatore.risolvi(originalValue, modificatore));
          }
        }
        formulaSet.add(key);
      }
    }
    return formulaSet;
  }
}
