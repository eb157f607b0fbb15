/*
 * Declares a fixed, ordered table of five promotional banner entries and a launch-count constant
 * of 5. Each entry is built from an identifying string, two string resources, a drawable, two hex
 * color strings and a link. The last entry uses a longer constructor that also takes a link-label
 * string resource and the AddonsActivity class.
 */
package info.done.nios4.funnell;

import info.done.nios4.R;
import info.done.nios4.addons.AddonsActivity;

public final class FunnellBanners {

  public static final int SHOW_EVERY_LAUNCHES = 5;

  /**
   * The array is public and its elements can be reassigned, so any code indexing it depends on
   * this declaration order. Only the fifth entry passes the two extra arguments; the other four
   * use the seven-argument form.
   */
  public static final Funnell.Banner[] BANNERS = new Funnell.Banner[] {
    new Funnell.Banner("RETE",
                       R.string.FUNNELL_BANNER_NETWORK,
                       R.string.FUNNELL_BANNER_CLICK_HERE,
                       R.drawable.crea_la_tua_rete,
                       "#56B5C4",
                       "#FFFFFF",
                       "https://vendor.example/s/network_user"),
    new Funnell.Banner("MODIFICA",
                       R.string.FUNNELL_BANNER_CUSTOMIZE,
                       R.string.FUNNELL_BANNER_CLICK_HERE,
                       R.drawable.banner_app_modificare,
                       "#F2E0CB",
                       "#000000",
                       "https://vendor.example/s/cosa-fa"),
    new Funnell.Banner("CLOUD",
                       R.string.FUNNELL_BANNER_CLOUD,
                       R.string.FUNNELL_BANNER_PASSA_CLOUD,
                       R.drawable.cloud,
                       "#FEC400",
                       "#000000",
                       "https://vendor.example/s/cloud"),
    new Funnell.Banner("MULTI DB",
                       R.string.FUNNELL_BANNER_MULTI_DB,
                       R.string.FUNNELL_BANNER_SCOPRI_PIU,
                       R.drawable.database_multipli,
                       "#96AE3C",
                       "#FFFFFF",
                       "https://vendor.example/s/multi-database"),
    new Funnell.Banner("COMPONENTI AGGIUNTIVI ",
                       R.string.FUNNELL_BANNER_COMPONENTI_AGGIUNTIVI,
                       R.string.FUNNELL_BANNER_SCOPRI_COME,
                       R.drawable.componenti_aggiuntivi,
                       "#0B3754",
                       "#FFFFFF",
                       "https://vendor.example/s/componenti-aggiuntivi",
                       R.string.FUNNELL_BANNER_COMPONENTI_AGGIUNTIVI_LINK,
                       AddonsActivity.class),
  };

}
