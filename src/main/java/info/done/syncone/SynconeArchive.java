/*
 * Wraps one so_archives row (order key ind, arcindex, name, table) and offers lookups of a single
 * archive by table and arcindex, or of all listed archives of a table.
 */
package info.done.syncone;

import android.content.ContentValues;
import android.content.Context;

import info.done.nios4.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SynconeArchive implements Comparable<SynconeArchive> {
  private int ind;
  private int index;
  private String name;
  private String tablename;

  public SynconeArchive(ContentValues model) {
    this.ind = (int) SynconeCampo.objToLong(model.getAsInteger("ind"));
    this.index = (int) SynconeCampo.objToLong(model.getAsInteger("arcindex"));
    this.name = model.getAsString("archivename");
    this.tablename = model.getAsString("tablename");
  }

  public String getNome() {
    return name;
  }
  public String getNomeTabella() {
    return tablename;
  }
  /**
   * When the name is blank, falls back to a label built from the ARCHIVE_NAMED_s string and the
   * index: the whole text is lowercased, then only its first letter is capitalized, so a formatted
   * "ABC 3" becomes "Abc 3".
   */
  public String getEtichetta(Context context) {
    return StringUtils.defaultIfBlank(
        getNome(),
        StringUtils.capitalize(
            context.getString(R.string.ARCHIVE_NAMED_s, String.valueOf(index)).toLowerCase()
        )
    );
  }
  public int getIndex() {
    return index;
  }
  public int getInd() {
    return ind;
  }

  /**
   * Returns null when syncone or tname is null or no row has that table name (compared without
   * case) and arcindex; only the first match is used.
   */
  static public SynconeArchive getArchiveForTable(Syncone syncone, String tname, int index) {
    if (syncone != null && tname != null) {
      ContentValues model = Syncone.getFirst(
          syncone.modelForTable(
              "so_archives",
              null,
              null,
              "tablename = ? COLLATE NOCASE AND arcindex = ?",
              new String[] {
                  tname,
                  String.valueOf(index)
              }
          )
      );
      if (model != null) {
        return new SynconeArchive(model);
      }
    }
    return null;
  }

  /**
   * Never returns null; rows with eli other than 0 or with arcindex of 9000 or more are left out.
   */
  static public List<SynconeArchive> getArchivesForTable(Syncone syncone, String tname) {
    List<SynconeArchive> result = new ArrayList<>();
    if (syncone != null && tname != null) {
      List<ContentValues> model = syncone.modelForTable(
          "so_archives",
          null,
          "ind",
          true,
          "tablename = ? COLLATE NOCASE AND eli = 0 AND arcindex < 9000",
          new String[] {
              tname
          }
      );
      for (ContentValues mod: model) {
        result.add(new SynconeArchive(mod));
      }
    }
    return result;
  }

  @Override
  public int compareTo(SynconeArchive o) {
    // Orders by ind ascending, e.g. ind 2 against 5 gives -1, comparing rather than subtracting so
    // large values cannot overflow.
    return this.ind < o.ind ? -1 : (this.ind == o.ind ? 0 : 1);
  }
}
