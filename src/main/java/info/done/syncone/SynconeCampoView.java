/*
 * Renders one SynconeCampo field as an Android view. inflate picks a layout for the host and
 * caches its child views; configureWithEntry then reads the field's type code, style JSON and
 * value to set colors, icons, thumbnail, heights, action tip and the formatted text. The view
 * registers as the field's observer, so a value change calls objChanged, which runs
 * configureWithEntry again through refresh; a highlight change does the same. A thumbnail that is
 * not yet on disk is requested from the file manager, which answers through onFileManagerFile.
 * Static helpers format values, numbers, dates and bitmask choices without a view, and the
 * instance formatting switch reuses several of them.
 */
package info.done.syncone;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import info.done.nios4.R;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.utils.ui.DrawableUtils;
import info.done.nios4.utils.ui.DrawablesPresets;
import info.done.nios4.utils.ui.ViewUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * inflate must run before configureWithEntry, except that configureWithEntry inflates by itself
 * when it receives a type 34 field. Until a layout is inflated every cached child view is null,
 * and the null checks turn configuration into a no-op. A click anywhere on the view goes to
 * click(), which notifies the listener only when it reports the view selectable.
 */
public class SynconeCampoView extends FrameLayout implements SynconeCampo.ObjObserver, SynconeFileManager.FileCallback {
    /**
     * TEMPLATE_ROWS selects the grid layout and the grid color keys, and TEMPLATE_MODULAR_FOOTER
     * drops the button minimum height. All other hosts share the detail layout.
     */
    public enum CampoViewHost {
        STATIC,
        DYNAMIC,
        TEMPLATE_STATIC_HEADER,
        TEMPLATE_DYNAMIC_HEADER,
        TEMPLATE_ROWS,
        TEMPLATE_DYNAMIC_FOOTER,
        TEMPLATE_STATIC_FOOTER,
        TEMPLATE_MODULAR_FOOTER
    }

    /**
     * Gray shades for the text, icon and background of a type 33 button whose listener reports it
     * as not selectable.
     */
    public static final int PULSANTE_OFF_FG_COLOR = Color.parseColor("#C0C0C0");
    public static final int PULSANTE_OFF_BG_COLOR = Color.parseColor("#EEEEEE");

    /**
     * These are public and mutable. inflate overwrites the background color from a color resource,
     * and for non-grid hosts also the border color. configureWithEntry uses these values when
     * there is no style JSON or the key is absent.
     */
    public int DEFAULT_BG_COLOR = Color.WHITE;
    public int DEFAULT_BO_COLOR = Color.GRAY;
    public int DEFAULT_FG_COLOR = Color.BLACK;
    public int DEFAULT_LB_COLOR = Color.BLACK;

    /**
     * The layout inflated last. configureWithEntry compares it with the web view layout to decide
     * whether to inflate again.
     */
    private int layoutResource = 0;

    private View border = null;
    private View content = null;
    private View pulsante = null;
    private ImageView pulsanteIcon = null;
    private TextView etichettaLabel = null;
    private View dividerLeft = null;
    private View dividerRight = null;

    /**
     * The button background as defined in the layout. inflate saves it before clearing it, and
     * only a selectable type 33 field gets it back.
     */
    private Drawable pulsanteClickBackground = null;

    private TextView textLabel;
    private View colorWrapper;
    private View color;
    private ImageView icon;
    private ImageView thumb = null;

    private WebView webView = null;
    private View webViewContainer = null;
    private View webViewClickArea = null;

    /**
     * Layout heights read right after inflation. configureWithEntry restores them when no positive
     * campoHeight applies.
     */
    private int webViewHeightDefault = 0;
    private int textLabelHeightDefault = 0;
    private int thumbHeightDefault = 0;

    private View background;

    private View actionTip;
    private TextView actionTipLabel;
    private ImageView actionTipIcon;

    /**
     * When non-null, this color replaces the style background. It is set through
     * setHighlightBackground.
     */
    private Integer highlightColor = null;

    private Listener listener = null;

    private SynconeCampo campo = null;
    private CampoMode campoMode = CampoMode.MEDIUM;
    private CampoViewHost campoViewHost = CampoViewHost.DYNAMIC;

    /**
     * Height applied when positive: to the text label for type 1, to the web view for type 34, and
     * to the thumbnail for any type. Zero or less keeps the layout defaults.
     */
    private int campoHeight = 0;

    /**
     * Text computed by the last configureWithEntry. It stays empty for an empty field or an
     * unhandled type, and it never holds the placeholder.
     */
    private String valueDescription = "";

    /**
     * When true, list-like values of types 12, 21, 22, 27, 29 and 31 pass through
     * SynconeTranslations before display.
     */
    private boolean listsTranslate = false;

    /**
     * isSelectable gates both click() and the disabled look of type 33 buttons; hasBeenSelected
     * receives the accepted click.
     */
    public interface Listener {
        boolean isSelectable(SynconeCampoView observer);
        void hasBeenSelected(SynconeCampoView observer);
    }

    /**
     * Treats every view as selectable, so a subclass only has to implement hasBeenSelected.
     */
    public abstract static class SimpleListener implements Listener {
        @Override
        public boolean isSelectable(SynconeCampoView observer) {
            return true;
        }
    }

    /**
     * TEMPLATE_ROWS forces SHORT, and FORCE_RIGHT makes getTextAlignment return RIGHT for every
     * type.
     */
    public enum CampoMode {
        NONE,
        MEDIUM,
        SHORT,
        LARGE,
        FORCE_RIGHT
    }

    public SynconeCampoView(Context context) {
        this(context, null);
    }

    public SynconeCampoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Each constructor reaches this one, which registers the click handler; no layout is inflated
     * yet.
     */
    public SynconeCampoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOnClickListener(v -> click());
    }

    public void inflate(CampoViewHost campoViewHost) {
        inflate(campoViewHost, false);
    }

    /**
     * Removes all children first, so it can be called again to change layout. Views looked up here
     * are null when the new layout lacks them, and the null checks elsewhere rely on that.
     */
    public void inflate(CampoViewHost campoViewHost, boolean webView) {
        this.campoViewHost = campoViewHost;

        removeAllViews();

        // Grid cells use SHORT mode and the grid background color, and they start with both
        // dividers hidden.
        if (this.campoViewHost == CampoViewHost.TEMPLATE_ROWS) {
            this.campoMode = CampoMode.SHORT;
            this.DEFAULT_BG_COLOR = getContext().getResources().getColor(R.color.grid_cell_bg);

            this.layoutResource = R.layout.item_syncone_campo_grid;
            inflate(getContext(), this.layoutResource, this);
            this.dividerLeft = findViewById(R.id.divider_left);
            this.dividerRight = findViewById(R.id.divider_right);
            this.setGridDividerVisibility(Gravity.LEFT, false);
            this.setGridDividerVisibility(Gravity.RIGHT, false);
        } else {
            this.DEFAULT_BG_COLOR = getContext().getResources().getColor(R.color.dettaglio_bg);
            this.DEFAULT_BO_COLOR = getContext().getResources().getColor(R.color.dettaglio_border);


            // The webView flag selects the layout that contains a web view. configureWithEntry
            // passes true only for type 34.
            this.layoutResource = webView ? R.layout.item_syncone_campo_webview : R.layout.item_syncone_campo;
            inflate(getContext(), this.layoutResource, this);
            this.content = findViewById(R.id.content);
            this.pulsante = findViewById(R.id.pulsante);
            this.pulsanteIcon = findViewById(R.id.pulsante_icon);
            this.border = findViewById(R.id.border);
            this.etichettaLabel = findViewById(R.id.etichetta);

            this.actionTip = findViewById(R.id.action_tip);
            this.actionTipLabel = findViewById(R.id.action_tip_label);
            this.actionTipIcon = findViewById(R.id.action_tip_icon);

            this.webView = findViewById(R.id.webview);
            this.webViewContainer = findViewById(R.id.webview_container);
            this.webViewClickArea = findViewById(R.id.webview_click_area);

            // The action tip stays hidden until configureWithEntry finds one on the field.
            if (this.actionTip != null) {
                ViewUtils.setVisibility(this.actionTip, false);
            }
        }

        this.background = findViewById(R.id.background);
        this.textLabel = findViewById(R.id.text);
        this.colorWrapper = findViewById(R.id.color_wrapper);
        this.color = findViewById(R.id.color);
        this.icon = findViewById(R.id.icon);
        this.thumb = findViewById(R.id.thumb);

        // The button background is saved and then cleared, so a field that is not type 33 shows no
        // click feedback on the button area.
        if (this.pulsante != null) {
            this.pulsanteClickBackground = this.pulsante.getBackground();
            this.pulsante.setBackground(null);
        }

        // These heights are captured here because configureWithEntry later overwrites the layout
        // params with campoHeight.
        if (this.textLabel != null) {
            this.textLabelHeightDefault = this.textLabel.getLayoutParams().height;
        }

        if (this.webViewContainer != null) {
            this.webViewHeightDefault = this.webViewContainer.getLayoutParams().height;
        }

        if (this.thumb != null) {
            this.thumbHeightDefault = this.thumb.getLayoutParams().height;
        }

        if (this.colorWrapper != null) {
            ViewUtils.setVisibility(this.colorWrapper, false);
        }
    }

    /**
     * LEFT and START act alike, as do RIGHT and END; other gravities are ignored. The dividers are
     * looked up only when TEMPLATE_ROWS is inflated.
     */
    public void setGridDividerVisibility(int gravity, boolean visible) {
        switch(gravity) {
            case Gravity.LEFT:
            case Gravity.START:
                if (this.dividerLeft != null) {
                    this.dividerLeft.setVisibility(visible? View.VISIBLE : View.GONE);
                }
                break;
            case Gravity.RIGHT:
            case Gravity.END:
                if (this.dividerRight != null) {
                    this.dividerRight.setVisibility(visible? View.VISIBLE : View.GONE);
                }
                break;
        }
    }

    public void setListsTranslate(boolean listsTranslate) {
        this.listsTranslate = listsTranslate;
    }

    /**
     * Rebuilds all visible state from the field on every call, so it also serves as the refresh
     * path. Example: a type 33 field whose listener refuses selection gets the off colors and no
     * click background, and its label column is hidden.
     */
    public void configureWithEntry(SynconeCampo campo, CampoMode campoMode, int campoHeight) {
        Context context = getContext();

        // Changing the field moves the observer registration, so only the field currently shown
        // triggers objChanged. The layout can be inflated again only inside this branch.
        if (campo != this.campo) {
            if (this.campo != null) {
                this.campo.removeObjObserver(this);
            }

            if (campo != null) {
                campo.addObjObserver(this);
            }

            this.campo = campo;

            // type 34 needs the layout with the web view
            boolean required = (campo != null ? (campo.getTipoCampo() == 34) : false);
            boolean isRequired = layoutResource == R.layout.item_syncone_campo_webview;
            if (required != isRequired) {
                inflate(this.campoViewHost, required);
            }
        }

        this.campoMode = campoMode;
        this.campoHeight = campoHeight;

        // -1 stands for no field and matches no type case below.
        int tipoCampo = this.campo == null ? -1 : this.campo.getTipoCampo();
        boolean isTemplateCampoView = (this.campoViewHost == CampoViewHost.TEMPLATE_ROWS);

        JSONObject jsonStile = campo != null ? campo.getJsonStile() : null;

        // Each color falls back to the DEFAULT_ fields when there is no style or the key is
        // absent. Grid rows read different keys for background and text, and a highlight color
        // overrides the style background.
        int bg  = jsonStile != null ? jsonStile.optInt(isTemplateCampoView ? "CCS" : "CDS", DEFAULT_BG_COLOR) : DEFAULT_BG_COLOR; //colore di background
        if (this.highlightColor != null) {
            bg = this.highlightColor;
        }
        int bo  = jsonStile != null ? jsonStile.optInt("CBO", DEFAULT_BO_COLOR) : DEFAULT_BO_COLOR; //bordo
        int fg  = jsonStile != null ? jsonStile.optInt(isTemplateCampoView ? "CCT" : "CDT", DEFAULT_FG_COLOR) : DEFAULT_FG_COLOR; //foreground testo
        int lb  = jsonStile != null ? jsonStile.optInt("CTE", DEFAULT_LB_COLOR) : DEFAULT_LB_COLOR; //label
        int tf  = jsonStile != null ? jsonStile.optInt("TF", Typeface.NORMAL) : Typeface.NORMAL; //font

        boolean pulsanteCheck = tipoCampo == 33;
        // A button only looks disabled when a listener exists and refuses selection; with no
        // listener it stays enabled.
        boolean pulsanteDisabled = pulsanteCheck && listener != null && (!listener.isSelectable(this));

        // Types 11 and 33 hide the label column and border and show their etichetta as the value.
        // They also skip the empty check and the placeholder.
        boolean donotshowTextLabelColumn = tipoCampo == 11 || pulsanteCheck;

        if (this.etichettaLabel != null)    ViewUtils.setVisibility(this.etichettaLabel, !donotshowTextLabelColumn);
        if (this.border != null)            ViewUtils.setVisibility(this.border, !donotshowTextLabelColumn);

        if (this.content != null) {
            // Buttons get a minimum height except in the modular footer. Every other case resets
            // it to zero because the view may be reused for another field.
            if (pulsanteCheck && this.campoViewHost != CampoViewHost.TEMPLATE_MODULAR_FOOTER) {
                this.content.setMinimumHeight(context.getResources().getDimensionPixelSize(R.dimen.dettaglio_campo_pulsante_min_height));
            } else {
                this.content.setMinimumHeight(0);
            }
        }

        if (this.background != null) this.background.setBackgroundColor(pulsanteDisabled ? PULSANTE_OFF_BG_COLOR : bg);
        if (this.border != null) this.border.setBackgroundColor(bo);
        if (this.etichettaLabel != null) this.etichettaLabel.setTextColor(pulsanteDisabled ? PULSANTE_OFF_FG_COLOR : lb);
        if (this.textLabel != null) this.textLabel.setTextColor(pulsanteDisabled ? PULSANTE_OFF_FG_COLOR : fg);
        if (this.textLabel != null) this.textLabel.setTypeface(null, tf);

        if (this.pulsante != null && this.pulsanteIcon != null) {
            if (pulsanteCheck) {
                this.pulsante.setBackground(pulsanteDisabled ? null : this.pulsanteClickBackground);

                int imageIndex;
                // campo is non-null here because type 33 implies a field. A missing or zero IMAGE
                // hides the icon.
                imageIndex = campo.getJsonParametriOrEmpty().optInt("IMAGE", 0);
                this.pulsanteIcon.setImageResource(DrawablesPresets.getMenuIconResource(context, imageIndex, true));
                this.pulsanteIcon.setColorFilter(pulsanteDisabled ? PULSANTE_OFF_FG_COLOR : fg);
                this.pulsanteIcon.setVisibility(imageIndex > 0 ? View.VISIBLE : View.GONE );
            } else {
                this.pulsante.setBackground(null);
                this.pulsanteIcon.setVisibility(View.GONE );
            }
        }

        // Types 6, 27 and 21 show a color swatch. Type 6 uses the field's own color; types 27 and
        // 21 look up the list item that matches the value and fall back to white when none
        // matches.
        if (this.colorWrapper != null && this.color != null) {
            if (tipoCampo == 6) {
                ViewUtils.setVisibility(this.colorWrapper, true);
                this.color.setBackgroundColor(this.campo.getObjColore());
            } else if(tipoCampo == 27) {
                ViewUtils.setVisibility(this.colorWrapper, true);
                SynconeElencoProvider.Item item = SynconeElencoProvider.get().itemForElencoByValore(context, this.campo.getNomeCampo(), this.campo.getNomeTabella(), this.campo.getObj().toString());
                this.color.setBackgroundColor(item != null ? item.getColor() : Color.WHITE);
            } else if(tipoCampo == 21) {
                ViewUtils.setVisibility(this.colorWrapper, true);
                SynconeElencoProvider.Item item = SynconeElencoProvider.itemForElencoByValore(SynconeElencoProvider.listForStatoDocumento(this.campo), this.campo.getObj().toString());
                this.color.setBackgroundColor(item != null ? item.getColor() : Color.WHITE);
            } else {
                ViewUtils.setVisibility(this.colorWrapper, false);
            }
        }

        // Types 2, 28 and 30 show an icon, dimmed to 0.3 alpha when the field is empty. Types 2
        // and 28 switch to an add icon when empty.
        if (this.icon != null) {
            boolean isImageType = (tipoCampo == 2 || tipoCampo == 28 || tipoCampo == 30);
            if (isImageType) {
                ViewUtils.setVisibility(this.icon, true);

                this.icon.setAlpha(this.campo.isEmpty() ? 0.3f : 1f);

                if (tipoCampo == 2) {
                    this.icon.setImageResource(this.campo.isEmpty() ? R.drawable.ic_add_black_24dp : R.drawable.ic_image_black_24dp);
                } else if (tipoCampo == 30) {
                    this.icon.setImageResource(R.drawable.ic_gesture_black_24dp);
                } else {
                    this.icon.setImageResource(this.campo.isEmpty() ? R.drawable.ic_add_black_24dp : R.drawable.ic_attachment_black_24dp);
                }
            } else {
                ViewUtils.setVisibility(this.icon, false);
            }
        }

        // The thumbnail is hidden and its tag cleared, and loading null into it makes Picasso
        // cancel any pending request. A reused view therefore never shows the image of a previous
        // field.
        if (this.thumb != null) {
            try {
                ViewUtils.setVisibility(this.thumb, false);
                Picasso.get().load((String) null).into(this.thumb);
                this.thumb.setTag(null);
                // Only non-empty type 2 and 30 fields get a thumbnail. A file already on disk
                // loads at once; otherwise the file manager fetches it and calls onFileManagerFile
                // through a weak reference, so a pending fetch does not keep this view reachable.
                if (this.campo != null && (tipoCampo == 2 || tipoCampo == 30) && !this.campo.isEmpty()) {
                    SynconeFileManager fileManager = DatabaseManager.getCurrentFileManager(context);
                    if (fileManager != null) {
                        File file = fileManager.getFileForCampo(this.campo);
                        if (file != null) {
                            ViewUtils.setVisibility(this.thumb, true);
                            if (file.exists()) {
                                Picasso.get().load(file).fit().centerInside().into(thumb);
                            } else {
                                // Type 30 asks for the full file, type 2 for a thumbnail.
                                boolean thumbnail = tipoCampo != 30;
                                // the tag lets onFileManagerFile check the file still belongs to this value
                                this.thumb.setTag(this.campo.getObj());
                                fileManager.getFileForCampo(context, this.campo, thumbnail, new WeakReference<>(this));
                            }
                        }
                    }
                }
            } catch (IllegalStateException e) {
            }
        }

        // Template rows skip all height handling and keep vertically centered text.
        int verticalGravity = Gravity.CENTER_VERTICAL;
        if (!isTemplateCampoView) {
            if (this.textLabel != null) {
                ViewGroup.LayoutParams layoutParams = this.textLabel.getLayoutParams();

                // Only type 1 with a positive campoHeight becomes a top-aligned, multi-line label
                // of that height. Every other case goes back to one line and the layout's own
                // height.
                boolean hasCampoHeight = this.campoHeight > 0 && (tipoCampo == 1);

                if (hasCampoHeight) {
                    verticalGravity = Gravity.TOP;
                    this.textLabel.setMaxLines(Integer.MAX_VALUE);
                    this.textLabel.setGravity(Gravity.TOP | Gravity.LEFT);

                    layoutParams.height = this.campoHeight;
                    this.textLabel.setLayoutParams(layoutParams);
                } else {
                    this.textLabel.setMaxLines(1);
                    this.textLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);

                    layoutParams.height = this.textLabelHeightDefault;
                    this.textLabel.setLayoutParams(layoutParams);
                }
            }

            if (this.webViewContainer != null) {
                ViewGroup.LayoutParams layoutParams = this.webViewContainer.getLayoutParams();

                boolean hasCampoHeight = this.campoHeight > 0 && (tipoCampo == 34);

                layoutParams.height = !hasCampoHeight ? this.webViewHeightDefault : this.campoHeight;
                this.webViewContainer.setLayoutParams(layoutParams);
            }

            if (this.thumb != null) {
                ViewGroup.LayoutParams layoutParams = this.thumb.getLayoutParams();

                // The thumbnail takes campoHeight whenever it is positive, whatever the type.
                layoutParams.height = this.campoHeight <= 0 ? this.thumbHeightDefault : this.campoHeight;
                this.thumb.setLayoutParams(layoutParams);
            }
        }

        // The tip shows the field's label, icon and click handler; without a handler it is shown
        // but disabled and not clickable. The tip color tints both the label text, which defaults
        // to a light text color, and the icon's background shape.
        if (this.actionTip != null && this.actionTipLabel != null && this.actionTipIcon != null) {
            if (this.campo != null && this.campo.hasActionTip()) {
                String label = this.campo.getActionTipLabel();
                Integer color = this.campo.getActionTipIconColor();

                if (StringUtils.isNotBlank(label)) {
                    this.actionTipLabel.setText(label);
                    this.actionTipLabel.setTextColor(color != null ? color : ContextCompat.getColor(context, R.color.text_ultra_light));
                    ViewUtils.setVisibility(this.actionTipLabel, true);
                } else {
                    ViewUtils.setVisibility(this.actionTipLabel, false);
                }

                Integer iconResId = this.campo.getActionTipIcon();
                if (iconResId != null && iconResId != 0) {
                    this.actionTipIcon.setImageResource(iconResId);
                    DrawableUtils.setShapeSolidColor(this.actionTipIcon.getBackground(), color);
                    ViewUtils.setVisibility(this.actionTipIcon, true);
                } else {
                    ViewUtils.setVisibility(this.actionTipIcon, false);
                }

                OnClickListener onClick = this.campo.getActionTipOnClick();
                this.actionTip.setOnClickListener(onClick);
                this.actionTip.setClickable(onClick != null);
                this.actionTip.setEnabled(onClick != null);

                ViewUtils.setVisibility(this.actionTip, true);
            } else {
                ViewUtils.setVisibility(this.actionTip, false);
            }
        }

        // Both texts are cleared before formatting, so an empty field never keeps the text of a
        // previous field.
        if (this.etichettaLabel != null) this.etichettaLabel.setText(campo != null ? SynconeTranslations.get().map(context, campo.getEtichetta()) : "");
        if (this.textLabel != null) this.textLabel.setText("");

        this.valueDescription = "";

        // Example: an empty type 1 field counts as empty and skips formatting, while an empty type
        // 33 field is still formatted and shows its translated label.
        boolean isEmpty = campo == null || ((campo.isEmpty()) && (!donotshowTextLabelColumn));
        if (!isEmpty) {
            Object obj = campo.getObj();

            NumberFormat numberFormatter = numberFormatterForTipoCampo(tipoCampo, campo.getJsonParametri());
            switch (tipoCampo) {
                case 0:
                case 1:
                case 14:
                case 15:
                case 20:
                case 24:
                case 25:
                case 26:
                case 34:
                case 1092:
                    // Text-like types show the value's string, and a blank string becomes empty.
                    this.valueDescription = StringUtils.defaultIfBlank(obj.toString(), "");
                    break;

                case 9:
                case 10:
                case 17:
                    // The raw value goes straight to NumberFormat.format, so it must be a Number
                    // here.
                    this.valueDescription = numberFormatter.format(obj);
                    break;
                case 3:
                    // Example: 12.5 with 2 decimals gives "12.50 %" in an English locale.
                    this.valueDescription = numberFormatter.format(obj) + " %";
                    break;
                case 5:
                    this.valueDescription = numberFormatter.format(obj);
                    break;
                case 4:
                    // Any non-zero value reads as YES.
                    this.valueDescription = context.getString(SynconeCampo.objToLong(obj) != 0 ? R.string.YES : R.string.NO);
                    break;
                case 18:
                    boolean[] mostra = dateAndTimeMostra(jsonStile);
                    // The cast requires the value to be a Long. The dtype style decides whether
                    // the date, the time or both appear.
                    this.valueDescription = dateAndTimeFormatForMode(campoMode, mostra[0], mostra[1]).format(SynconeUtils.getDateFromTid((long) obj));
                    break;
                case 12:
                case 21:
                case 22:
                case 27:
                case 29:
                    this.valueDescription = listsTranslate ? SynconeTranslations.get().map(context, StringUtils.defaultIfBlank(obj.toString(), "")) : StringUtils.defaultIfBlank(obj.toString(), "");
                    break;
                case 1090:
                    // value is a bitmask of the checked choices
                    if (this.campo != null) {
                        long value = SynconeCampo.objToLong(this.campo.getObj());
                        // See joinCheckedChoices for how bits map to labels and for the fallback
                        // to the zero-valued choice.
                        this.valueDescription = joinCheckedChoices(this.campo.getJsonParametriOrEmpty().optJSONArray("choices"), value);
                    }
                    break;
                case 1012:
                    // The integer value is compared with each entry of the values array. With no
                    // matching non-blank label the raw value followed by " ?" is shown, for
                    // example "7 ?".
                    int radioValue = (int) SynconeCampo.objToLong(obj);
                    String label = null;
                    JSONObject jsonParametri2 = this.campo != null ? this.campo.getJsonParametri() : null;
                    JSONArray jsonRadioValues = jsonParametri2 != null ? jsonParametri2.optJSONArray("values") : null;
                    if (jsonRadioValues != null) {
                        for (int i = 0; i < jsonRadioValues.length(); i++) {
                            JSONObject jsonRadioValue = jsonRadioValues.optJSONObject(i);
                            if (jsonRadioValue != null && jsonRadioValue.optInt("value", -1) == radioValue) {
                                String labelCandidate = jsonRadioValue.optString("label");
                                if (StringUtils.isNotBlank(labelCandidate)) {
                                    label = labelCandidate;
                                }
                            }
                        }
                    }
                    this.valueDescription = StringUtils.isNotBlank(label) ? label : (obj + " ?");
                    break;
                case 11:
                case 33:
                    // Buttons and type 11 fields show their translated etichetta as the value.
                    this.valueDescription =SynconeTranslations.get().map(context, campo.getEtichetta());
                    break;
                case 32:
                    // The value is treated as a user email and replaced by that user's label.
                    this.valueDescription = SynconeUsersProvider.getLabelForUserEmail(DatabaseManager.getCurrentSyncone(context), StringUtils.defaultIfBlank(obj.toString(), ""));
                    break;
                case 31:
                    // The value is split on commas, each part trimmed and optionally translated,
                    // then joined with ", ". For example "a,,b" gives "a, b", because
                    // StringUtils.split drops empty parts.
                    String[] q = StringUtils.split(StringUtils.defaultIfBlank(obj.toString(), ""), ',');
                    for (int i=0; i<q.length; i++) q[i] = StringUtils.trimToEmpty(listsTranslate ? SynconeTranslations.get().map(context, q[i]) : q[i]);
                    this.valueDescription = StringUtils.join(q, ", ");
                    break;
                case 6:
                    if (this.campo != null) {
                        int objColore = this.campo.getObjColore();
                        // An opaque color prints as red; green; blue, and any other color puts
                        // alpha first. For example 0x80FF0000 gives "128; 255; 0; 0".
                        if (Color.alpha(objColore) == 255) {
                            this.valueDescription = String.format(Locale.getDefault(), "%d; %d; %d", Color.red(objColore), Color.green(objColore), Color.blue(objColore));
                        } else {
                            this.valueDescription = String.format(Locale.getDefault(), "%d; %d; %d; %d", Color.alpha(objColore), Color.red(objColore), Color.green(objColore), Color.blue(objColore));
                        }
                    }
                    break;
                default:
                    this.valueDescription = "";
                    break;
            }
            if (this.textLabel != null) {
                // getTextAlignment returns a horizontal Gravity, which is combined here with the
                // vertical gravity chosen earlier.
                int align = getTextAlignment();
                this.textLabel.setGravity(align | verticalGravity);
                this.textLabel.setText(this.valueDescription);
            }

            if (this.webView != null && (this.campo != null && this.campo.getTipoCampo() == 34)) {
                // The HTML is base64-encoded so that loadData does not read characters such as #
                // or % as URL syntax. A click area, when the layout has one, forwards taps to
                // click().
                String encodedHtml = Base64.encodeToString(this.valueDescription.getBytes(), Base64.NO_PADDING);
                this.webView.loadData(encodedHtml, "text/html", "base64");
                if (this.webViewClickArea != null) {
                    this.webViewClickArea.setOnClickListener((v) -> click());
                }
            }
        } else if (this.webView != null && tipoCampo == 34) {
            // An empty type 34 field clears the web view so that no earlier HTML remains.
            this.webView.loadData("", "text/html", "base64");
        }

        // A placeholder appears only for an empty field with no description and no action tip
        // label, and never for buttons, type 11 or image types. It overrides the value styling
        // with its own color, a normal typeface and left gravity.
        if (this.campo != null && !donotshowTextLabelColumn && (this.campo.isEmpty() && StringUtils.isBlank(this.valueDescription)) && this.campo.getActionTipLabel() == null && (tipoCampo != 2 && tipoCampo != 30 && tipoCampo != 28)) { // placeholder
            String placeholder = this.campo.getJsonStileOrEmpty().optString("pho");
            if (StringUtils.isNotBlank(placeholder)) {
                int phoColor = this.campo.getJsonStileOrEmpty().optInt("cpho", ContextCompat.getColor(context, R.color.text_ultra_light));

                if (this.textLabel != null) {
                    this.textLabel.setText(placeholder);
                    this.textLabel.setTextColor(phoColor);
                    this.textLabel.setTypeface(null, Typeface.NORMAL);
                    this.textLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                }
            }
        }
    }

    /**
     * Keeps the current campoHeight.
     */
    public void configureWithEntry(SynconeCampo campo, CampoMode campoMode) {
        configureWithEntry(campo, campoMode, this.campoHeight);
    }

    /**
     * Keeps the current mode and height.
     */
    public void configureWithEntry(SynconeCampo campo) {
        configureWithEntry(campo, this.campoMode);
    }

    /**
     * Also called from the web view click area.
     */
    public void click() {
        if (this.listener != null && this.listener.isSelectable(this)) {
            this.listener.hasBeenSelected(this);
        }
    }

    /**
     * Overrides the View method but returns a Gravity constant, which configureWithEntry ORs into
     * the label gravity. Example: a type 5 field gives RIGHT; a type 1 field gives LEFT unless the
     * mode is FORCE_RIGHT.
     */
    @Override
    public int getTextAlignment() {
        int gravity = Gravity.LEFT;
        if (this.campo != null) {
            int tipoCampoSyncone = this.campo.getTipoCampo();
            // numeric types are right aligned
            boolean isRight = (tipoCampoSyncone == 3 ||
                    tipoCampoSyncone == 5 ||
                    tipoCampoSyncone == 17 ||
                    tipoCampoSyncone == 9 ||
                    tipoCampoSyncone == 10);
            if (isRight) {
                gravity = Gravity.RIGHT;
            }
        }
        return this.campoMode != CampoMode.FORCE_RIGHT ? gravity : Gravity.RIGHT;
    }

    /**
     * Reconfigures only when the color actually changes; null removes the highlight.
     */
    public void setHighlightBackground(Integer color) {
        if (!Objects.equals(this.highlightColor, color)) {
            this.highlightColor = color;
            refresh();
        }
    }

    /**
     * Reapplies the current field with the stored mode and height. Because the field does not
     * change, no new inflation happens.
     */
    public void refresh() {
        configureWithEntry(this.campo);
    }

    /**
     * Called by the observed field when its value changes.
     */
    @Override
    public void objChanged() {
        refresh();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Holds the formatted value from the last configureWithEntry, never the placeholder.
     */
    public String getValueDescription() {
        return valueDescription;
    }

    public TextView getTextLabel() {
        return this.textLabel;
    }

    public TextView getEtichettaLabel() {
        return this.etichettaLabel;
    }

    /**
     * The file is loaded only if the thumbnail's tag is the very same object as the field's
     * current value, so a late callback for an older value is ignored. The type icon is then
     * hidden.
     */
    @Override
    public void onFileManagerFile(File file) {
        if (this.thumb != null) {
            if (this.campo != null && this.thumb.getTag() == this.campo.getObj()) {
                Picasso.get().load(file).fit().centerInside().into(this.thumb);
                if (this.icon != null) {
                    this.icon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onFileManagerDownloadProgress(int downloaded, int total) {
        // not implemented
    }

    @Override
    public void onFileManagerError(Exception error) {
        // not implemented
    }

    public SynconeCampo getCampo() {
        return this.campo;
    }

    public CampoMode getCampoMode() {
        return this.campoMode;
    }

    public CampoViewHost getCampoViewHost() {
        return this.campoViewHost;
    }

    /**
     * Formats without translating list values.
     */
    static public String valueDescriptionForTipoCampo(Context context, int syncOneCampoType, Object value, JSONObject jsonParametri, JSONObject jsonStile) {
        return valueDescriptionForTipoCampo(context, syncOneCampoType, value, jsonParametri, jsonStile, false);
    }

    /**
     * Formats a value without a view. Unlike the instance switch, image, button and type 11 types
     * give empty text, type 18 always uses SHORT mode, and numbers first go through objToLong or
     * objToDouble. Unknown types print String.valueOf(value).
     */
    static public String valueDescriptionForTipoCampo(Context context, int syncOneCampoType, Object value, JSONObject jsonParametri, JSONObject jsonStile, boolean translate) {
        String valueDescription = "";

        switch (syncOneCampoType) {
            case -1:
            case 33:
            case 2:
            case 11:
            case 28:
            case 30:
                valueDescription = "";
                break;
            case 12:
            case 21:
            case 22:
            case 27:
            case 29:
                valueDescription = translate ? SynconeTranslations.get().map(context, String.valueOf(value)) : String.valueOf(value);
                break;
            case 9:
            case 17:
                valueDescription = numberFormatterForTipoCampo(syncOneCampoType, jsonParametri).format(SynconeCampo.objToLong(value));
                break;
            case 5:
            case 10:
                valueDescription = numberFormatterForTipoCampo(syncOneCampoType, jsonParametri).format(SynconeCampo.objToDouble(value));
                break;
            case 3:
                valueDescription = numberFormatterForTipoCampo(syncOneCampoType, jsonParametri).format(SynconeCampo.objToDouble(value)) + " %";
                break;
            case 4:
                valueDescription = context.getString(SynconeCampo.objToLong(value) != 0 ? R.string.YES : R.string.NO);
                break;
            case 18:
                // A zero or negative timestamp shows nothing.
                long l = SynconeCampo.objToLong(value);
                if (l <= 0) {
                    valueDescription = "";
                } else {
                    boolean[] mostra = dateAndTimeMostra(jsonStile);
                    valueDescription = dateAndTimeFormatForMode(CampoMode.SHORT, mostra[0], mostra[1]).format(SynconeUtils.getDateFromTid(l));
                }
                break;
            case 1012:
                int radioValue = (int) SynconeCampo.objToLong(value);
                String label = null;
                JSONArray jsonRadioValues = jsonParametri != null ? jsonParametri.optJSONArray("values") : null;
                if (jsonRadioValues != null) {
                    for (int i = 0; i < jsonRadioValues.length(); i++) {
                        JSONObject jsonRadioValue = jsonRadioValues.optJSONObject(i);
                        // The first entry with a matching value and a non-blank label wins;
                        // otherwise the raw value followed by " ?" is shown.
                        if (jsonRadioValue != null && jsonRadioValue.optInt("value", -1) == radioValue) {
                            String labelCandidate = jsonRadioValue.optString("label");
                            if (StringUtils.isNotBlank(labelCandidate)) {
                                label = labelCandidate;
                                break;
                            }
                        }
                    }
                }
                valueDescription = StringUtils.isNotBlank(label) ? label : (value + " ?");
                break;
            case 31:
                // A null value becomes an empty string and gives an empty result.
                String[] q = StringUtils.split(value != null ? String.valueOf(value) : "", ',');
                for (int i=0; i<q.length; i++) q[i] = StringUtils.trimToEmpty(translate ? SynconeTranslations.get().map(context, q[i]) : q[i]);
                valueDescription = StringUtils.join(q, ", ");
                break;
            case 6:
                int objColore = (int) SynconeCampo.objToLong(value);
                if (Color.alpha(objColore) == 255) {
                    valueDescription = String.format(Locale.getDefault(), "%d; %d; %d", Color.red(objColore), Color.green(objColore), Color.blue(objColore));
                } else {
                    valueDescription = String.format(Locale.getDefault(), "%d; %d; %d; %d", Color.alpha(objColore), Color.red(objColore), Color.green(objColore), Color.blue(objColore));
                }
                break;
            default:
                valueDescription = String.valueOf(value);
                break;
        }

        return valueDescription;
    }

    /**
     * Types 9 and 17 use the locale's integer format and ignore decimals. Type 5 uses a currency
     * format, and every other type a plain number format, both with the decimals computed below.
     */
    static public NumberFormat numberFormatterForTipoCampo(int syncOneCampoType, JSONObject jsonParametri) {
        int decimals = decimalsForTipoCampo(syncOneCampoType, jsonParametri);
        switch (syncOneCampoType) {
            case 9:
            case 17:
                return NumberFormat.getIntegerInstance();
            case 5: {
                NumberFormat nf = NumberFormat.getCurrencyInstance();

                // The currency code comes from CU2 and defaults to EUR. A code that Currency does
                // not know also falls back to EUR.
                String currencyCode = jsonParametri != null ? jsonParametri.optString("CU2", "EUR") : "EUR";
                try {
                    Currency currency = Currency.getInstance(currencyCode);
                    nf.setCurrency(currency);
                } catch (IllegalArgumentException e) {
                    nf.setCurrency(Currency.getInstance("EUR"));
                }

                // Minimum and maximum fraction digits are equal, so 3 decimals always shows
                // exactly three digits, for example 1.500.
                nf.setMinimumFractionDigits(decimals);
                nf.setMaximumFractionDigits(decimals);
                return nf;
            }
            default:
                NumberFormat nf = NumberFormat.getNumberInstance();
                nf.setMinimumFractionDigits(decimals);
                nf.setMaximumFractionDigits(decimals);
                return nf;
        }
    }

    /**
     * Real-number types default to 2 decimals, and ND overrides that after non-digits are
     * stripped, so "4 dec" becomes 4. An ND with no digits, or with too many digits for an int,
     * fails to parse and keeps 2. All other types get 0.
     */
    static public int decimalsForTipoCampo(int syncOneCampoType, JSONObject jsonParametri) {
        if (SynconeCampo.isRealNumber(syncOneCampoType)) {
            int decimals = 2;
            if (jsonParametri != null && jsonParametri.has("ND")) {
                try {
                    String s = jsonParametri.optString("ND", "2");
                    String numbers = s.replaceAll("[^0-9]", "");
                    int i = Integer.parseInt(numbers);
                    if (i >= 0) decimals = i;
                } catch (NumberFormatException e) {
                }
            }
            return decimals;
        }
        return 0;
    }

    /**
     * Uses the locale's short date format and the 24-hour HH:mm time format. Date only or time
     * only returns that single format. Both, or neither, return the date pattern, a space, then
     * HH:mm.
     */
    static public DateFormat dateAndTimeFormatForMode(CampoMode m, boolean mostraData, boolean mostraTempo) {
        DateFormat df = SimpleDateFormat.getDateInstance(SimpleDateFormat.SHORT);
        DateFormat tf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        if (df instanceof SimpleDateFormat) {
            SimpleDateFormat sdf = ((SimpleDateFormat) df);
            // Widens every run of y to four digits, so a pattern such as M/d/yy becomes M/d/yyyy.
            sdf.applyPattern(sdf.toPattern().replaceAll("y+", "yyyy"));
        }

        if (mostraData && !mostraTempo) {
            return df;
        }

        if (!mostraData && mostraTempo) {
            return tf;
        }

        if (df instanceof SimpleDateFormat) {
            String patternForAll = ((SimpleDateFormat) df).toPattern() + " " + ((SimpleDateFormat) tf).toPattern();
            return new SimpleDateFormat(patternForAll, Locale.getDefault());
        } else {
            return SimpleDateFormat.getDateTimeInstance(SimpleDateFormat.SHORT, SimpleDateFormat.SHORT);
        }
    }

    /**
     * Returns {date, time}. Date is true when dtype contains "data" or "date", and time when it
     * contains "ora" or "time", ignoring case. A missing dtype gives {false, false}, which
     * dateAndTimeFormatForMode shows as date and time.
     */
    static public boolean[] dateAndTimeMostra(JSONObject jsonStile) {
        String dtype = jsonStile != null ? jsonStile.optString("dtype") : "";
        boolean data = StringUtils.containsIgnoreCase(dtype, "data") || StringUtils.containsIgnoreCase(dtype, "date");
        boolean tempo = StringUtils.containsIgnoreCase(dtype, "ora") || StringUtils.containsIgnoreCase(dtype, "time");
        return new boolean[] { data, tempo };
    }

    /**
     * Collects, in array order, the labels of choices whose value shares a bit with the bitmask,
     * skipping entries that are not objects. A choice with value 0 is never tested and is used
     * only when nothing else matched. Example: choices 1 "A", 2 "B" and 0 "None" give "A, B" for
     * bitmask 3 and "None" for bitmask 0.
     */
    static public String joinCheckedChoices(JSONArray jsonChoices, long bitmask) {
        List<String> labels = new ArrayList<>();
        JSONObject noneChoice = null;

        if (jsonChoices != null) {
            for (int i = 0; i < jsonChoices.length(); i++) {
                JSONObject choice = jsonChoices.optJSONObject(i);
                if (choice == null) continue;

                long choiceValue = choice.optLong("value");
                if (choiceValue == 0) {
                    noneChoice = choice;
                    continue;
                }

                if ((choiceValue & bitmask) != 0) {
                    labels.add(choice.optString("label", ""));
                }
            }
        }

        if (labels.isEmpty() && noneChoice != null) {
            labels.add(noneChoice.optString("label", ""));
        }

        return StringUtils.join(labels, ", ");
    }

}
