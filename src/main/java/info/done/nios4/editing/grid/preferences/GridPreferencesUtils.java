/*
 * Builds grid column descriptions from a list of field names. Each name is looked up among table
 * fields, given either as SynconeCampo objects or as ContentValues rows. The output keeps the
 * order and duplicates of the requested names. A name with no matching field still yields a column
 * labelled with the name itself, at width 100.
 */
package info.done.nios4.editing.grid.preferences;

import android.content.ContentValues;

import info.done.syncone.SynconeCampo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.collections4.IterableUtils;
import org.apache.commons.lang3.StringUtils;

public class GridPreferencesUtils
{
  /**
   * Picks the first non-blank value of fieldlabel2, fieldlabel and fieldname; with fieldlabel2
   * blank and fieldlabel "Price", the result is "Price".
   */
  public static String getFieldColumnLabel(ContentValues contentValues)
  {
    final String fieldName = contentValues.getAsString("fieldname");
    final String fieldEtichetta = contentValues.getAsString("fieldlabel");
    final String etichettaColonna = contentValues.getAsString("fieldlabel2");
    return StringUtils.defaultIfBlank(etichettaColonna, StringUtils.defaultIfBlank(fieldEtichetta, fieldName));
  }

  public static List<GridPreferences.Column> columnsFromFields(
      Collection<SynconeCampo> campiTabella,
      List<String> campiGriglia)
  {
    List<GridPreferences.Column> columns = new ArrayList<>();

    for(int i = 0; i < campiGriglia.size(); i++)
    {
      String campoGriglia = campiGriglia.get(i);
      // Linear search for each requested name, where the first field with an equal name wins;
      // StringUtils.equals treats two nulls as equal.
      SynconeCampo campo = IterableUtils.find(campiTabella, c -> StringUtils.equals(c.getNomeCampo(), campoGriglia));
      if(campo != null)
      {
        columns.add(new GridPreferences.Column(campoGriglia, campo.getEtichettaColonna(), campo.getLarghezzaColonna()));
      }
      else
      {
        columns.add(new GridPreferences.Column(campoGriglia, campoGriglia, 100));
      }
    }

    return columns;
  }


  public static List<GridPreferences.Column> columnsFromFieldsCV(
      Collection<ContentValues> campiTabella,
      List<String> campiGriglia)
  {
    List<GridPreferences.Column> columns = new ArrayList<>();

    for(int i = 0; i < campiGriglia.size(); i++)
    {
      String campoGriglia = campiGriglia.get(i);
      // Same lookup as columnsFromFields, but the match is on the fieldname key and the label
      // comes from getFieldColumnLabel.
      ContentValues campo = IterableUtils.find(campiTabella, c -> StringUtils.equals(c.getAsString("fieldname"), campoGriglia));
      if(campo != null)
      {
        columns.add(new GridPreferences.Column(campoGriglia, getFieldColumnLabel(campo), campo.getAsInteger("columnwidth")));
      }
      else
      {
        columns.add(new GridPreferences.Column(campoGriglia, campoGriglia, 100));
      }
    }

    return columns;
  }
}
