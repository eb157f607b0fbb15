/*
 * Drives the home screen sidebar: a header for the current database (name, sync status, colours,
 * logo), a list of modules, top renew/upgrade/unlock buttons and bottom settings/reports/addons
 * buttons. Tapping the header swaps the module list for a child menu fragment with an animated
 * transition, and closing it slides the list back. Data comes from DatabaseManager, and EventBus
 * events received between onStart and onStop trigger only the refreshes each event affects.
 * Selecting a module stores its gguid plus the current database name, persisted by Icepick, and
 * posts a sticky CurrentModuloChanged event.
 */
package info.done.nios4.home.sidebar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindColor;
import butterknife.BindInt;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.gson.Gson;
import com.lorenzostanco.utils.Request;
import com.squareup.picasso.Picasso;

import icepick.Icepick;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.addons.AddonsActivity;
import info.done.nios4.home.HomeActivity;
import info.done.nios4.home.HomeUtils;
import info.done.nios4.home.HomeWelcome;
import info.done.nios4.master.Database;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.master.MasterWS;
import info.done.nios4.master.UserLoginManager;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.nios4.purchase.PurchaseUnlock;
import info.done.nios4.purchase.PurchaseUtils;
import info.done.nios4.report.ReportActivity;
import info.done.nios4.settaggi.SettaggiActivity;
import info.done.nios4.utils.ui.AnimatorUtils;
import info.done.nios4.utils.ui.ColorUtils;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeEvents;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@SuppressWarnings("ConstantConditions")
public class SidebarFragment extends Fragment {

    /**
     * Static and therefore shared by every instance: set true when the silent user_login request
     * fails with code "not_logged", and reset to false on success.
     */
    public static boolean silentLoginNotLogged = false;

    @BindView(R.id.wrapper)
    View wrapper;
    @BindView(R.id.menu_wrapper)
    View menuWrapper;
    @BindView(R.id.menu_expand_icon)
    ImageView menuExpandIcon;
    @BindView(R.id.moduli_wrapper)
    View moduliWrapper;

    @BindView(R.id.database_button)
    View databaseButton;
    @BindView(R.id.database_button_wrapper)
    View databaseButtonWrapper;
    @BindView(R.id.database_logo_wrapper)
    View databaseLogoWrapper;
    @BindView(R.id.database_logo)
    ImageView databaseLogo;
    @BindView(R.id.database_icon)
    ImageView databaseIcon;
    @BindView(R.id.database_name)
    TextView databaseName;
    @BindView(R.id.database_description)
    TextView databaseDescription;

    @BindView(R.id.top_buttons_wrapper)
    View topButtonsWrapper;
    @BindView(R.id.renew_button)
    View renewButton;
    @BindView(R.id.renew_button_text)
    TextView renewButtonText;
    @BindView(R.id.purchase_upgrade_button)
    View upgradeCloudButton;
    @BindView(R.id.purchase_unlock_button)
    View purchaseUnlockButton;

    @BindView(R.id.moduli_list)
    ListView moduliList;
    /**
     * Created in setupModuliList during onCreateView, so it is null before the view exists; the
     * translations handler checks for that.
     */
    private ModuliAdapter moduliAdapter;

    @BindView(R.id.bottom_buttons_wrapper)
    View bottomButtonsWrapper;
    @BindView(R.id.settings_button)
    View settingsButton;
    @BindView(R.id.reports_button_divider)
    View reportsButtonDivider;
    @BindView(R.id.reports_button)
    View reportsButton;
    @BindView(R.id.addons_button_divider)
    View addonsButtonDivider;
    @BindView(R.id.addons_button)
    View addonsButton;

    @BindInt(R.integer.sidebar_animation_duration)
    int animationDuration;
    @BindColor(R.color.accent)
    int accentColor;

    @BindView(R.id.app_version)
    TextView appVersion;

    private Unbinder unbinder;
    /**
     * True while the menu is shown and the module list hidden. openMenu and closeMenu flip it
     * before starting their animations, so it holds the target state even while an animation is
     * still running.
     */
    private boolean wrapperVisibilityState = false;
    /**
     * The running open/close animation, kept so a new transition can cancel it and so header taps
     * are ignored while it runs.
     */
    private AnimatorSet wrapperAnimator = null;

    /**
     * Selection state persisted by Icepick. The database name lets onStart tell whether the saved
     * gguid still belongs to the database that is current now.
     */
    String moduloCorrenteDbName = null;
    String moduloCorrenteGGUID = null;

    public SidebarFragment() {
    }

    public static SidebarFragment newInstance() {
        SidebarFragment fragment = new SidebarFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores both moduloCorrente fields before onCreateView, so setupModuliList can mark the
        // saved module in the adapter.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sidebar, container, false);
        unbinder = ButterKnife.bind(this, view);

        Context context = inflater.getContext();

        setupModuliList(inflater);

        // Taps during a running open/close animation are ignored, so a toggle never reverses a
        // transition halfway.
        databaseButton.setOnClickListener(v -> {
            if(wrapperAnimator == null || !wrapperAnimator.isRunning()) {
                toggleMenuVisibility(true);
            }
        });

        // closeMenu returns early when the menu is already closed, so the state is forced to
        // opened first; the zero-duration close then snaps the layout into the list-visible state.
        wrapperVisibilityState = true;
        closeMenu(false);

        appVersion.setText(getString(R.string.SIDEBAR_VERSION_s, App.getAppVersionString(context)));

        boolean enableAddons = getResources().getBoolean(R.bool.config_enable_addons);
        ViewUtils.setVisibility(addonsButton, enableAddons);
        ViewUtils.setVisibility(addonsButtonDivider, enableAddons);

        boolean enableReports = getResources().getBoolean(R.bool.config_enable_report);
        ViewUtils.setVisibility(reportsButton, enableReports);
        ViewUtils.setVisibility(reportsButtonDivider, enableReports);

        refreshPurchaseUnlockButtonVisibility();

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Events arriving while the fragment is stopped are missed, so the refreshes below bring
        // the header, list and buttons up to date on every start.
        EventBus.getDefault().register(this);

        Database database = DatabaseManager.getCurrentDatabase(requireContext());
        // With no current database the menu opens at once, without animation, since there is no
        // module list to show.
        if (database == null) {
            openMenu(false);
        }

        refreshDatabase();
        refreshModuli();
        refreshPurchaseUnlockButtonVisibility();

        // Reselects when nothing is selected or the saved selection came from another database;
        // for example a saved name "A" while "B" is now current triggers selectFirstModulo.
        if(moduloCorrenteGGUID == null || !StringUtils.equals(moduloCorrenteDbName, getCurrentDbName())) {
            selectFirstModulo();
        }
    }

    /**
     * A current cloud database always hides the button; with a local database or none, all four
     * conditions must hold for it to show.
     */
    public static boolean isPurchaseUnlockButtonVisible(@NonNull Context context) {
        Database database = DatabaseManager.getCurrentDatabase(context);
        if(database != null && !database.local) {
            return false;
        }

        return  PurchaseUtils.isPlayBillingAvailableInCountry() &&
                PurchaseUnlock.isEnabled(context)               &&
                !PurchaseUnlock.isPurchased(context)            &&
                context.getResources().getBoolean(R.bool.config_show_unlock_purchase_in_sidebar);
    }

    public void refreshPurchaseUnlockButtonVisibility() {
        // When the fragment is detached getContext() is null and the button is hidden.
        boolean visible = getContext() != null && isPurchaseUnlockButtonVisible(getContext());
        ViewUtils.setVisibility(purchaseUnlockButton, visible);

        refreshTopButtonsWrapperVisibility();
    }

    /**
     * The wrapper shows when any of its three buttons is visible, so it must be recomputed after
     * any of them changes visibility.
     */
    public void refreshTopButtonsWrapperVisibility() {
        ViewUtils.setVisibility(topButtonsWrapper,
                renewButton.getVisibility() == View.VISIBLE         ||
                upgradeCloudButton.getVisibility() == View.VISIBLE  ||
                purchaseUnlockButton.getVisibility() == View.VISIBLE
        );
    }

    public void silentLogin() {
        silentLogin(getActivity(), false);
    }

    /**
     * Does nothing without a context or a logged-in user. On success the raw response is parsed
     * with Gson into a LoginResponse and handed to UserLoginManager.update, and the not-logged
     * flag is cleared.
     */
    public static void silentLogin(Context context, boolean notifyExpiredDatabases) {
        if (context == null) {
            return;
        }
        if(!UserLoginManager.isLogged(context)) {
            return;
        }

        MasterWS ws = new MasterWS(context, false, false, true);
        ws.addEventListener(new Request.EventListener<JSONObject>() {
            @Override
            public void onSuccess(String method, JSONObject data) {
                UserLoginManager.update(context, new Gson().fromJson(ws.getRawResponse(), UserLoginManager.LoginResponse.class), notifyExpiredDatabases);
                silentLoginNotLogged = false;
            }

            @Override
            public void onError(String method, String code, String description) {
                // Only the not_logged code sets the flag; any other error leaves it unchanged.
                if(code.equals("not_logged")) {
                    silentLoginNotLogged = true;
                }
            }
        });
        ws.request("user_login");
    }

    private void refreshDatabase() {
        // Header parts are refreshed in order: texts, then colours and logo, then the top buttons.
        if (!isAdded()) return;
        refreshDatabaseNameAndDescription();
        refreshDatabaseLogoAndColor();
        refreshDatabaseTopButtons();
    }

    private void refreshDatabaseNameAndDescription() {
        if(!isAdded()) return;

        Context context = requireContext();
        Database database = DatabaseManager.getCurrentDatabase(context);

        // With no database the texts are blanked and the local icon is shown.
        if(database == null) {
            databaseName.setText("");
            databaseIcon.setImageResource(R.drawable.db_local);
            databaseDescription.setText("");
        }
        else {
            databaseName.setText(database.label);

            if(database.local) {
                databaseIcon.setImageResource(R.drawable.db_local);
                databaseDescription.setText(R.string.DATABASE_DESCRIPTION_LOCAL);
            }
            else {
                // Cloud databases show "cloud - never synced" or "cloud - " followed by the last
                // sync as a locale short date and a 24-hour HH:mm time.
                Date lastSync = database.getLastSync(context);

                databaseIcon.setImageResource(R.drawable.db_cloud);
                if(lastSync == null) {
                    databaseDescription.setText(getString(R.string.DATABASE_DESCRIPTION_CLOUD) + " - " + getString(R.string.NEVER_SYNC));
                }
                else {
                    String dataStr = DateFormat.getDateInstance(DateFormat.SHORT).format(lastSync);
                    String oraStr = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(lastSync);
                    databaseDescription.setText(getString(R.string.DATABASE_DESCRIPTION_CLOUD) + " - " + getString(R.string.DATABASE_DESCRIPTION_CLOUD_SYNC, dataStr, oraStr));
                }
            }
        }
    }

    private void refreshDatabaseLogoAndColor() {
        if(!isAdded()) return;

        Context context = requireContext();
        Syncone syncone = DatabaseManager.getCurrentSyncone(context);
        boolean doCloseSyncone = false;
        // When openDatabase() returns true, the database is closed again at the end, after the
        // colours and logo have been read from it.
        if (syncone != null && syncone.openDatabase()) {
            doCloseSyncone = true;
        }

        // colors[0] paints the header background and colors[1] every foreground text and icon.
        // Text gets a translucent black shadow only when the foreground is light; otherwise the
        // shadow colour stays 0, which is fully transparent.
        int colors[] = HomeUtils.getDatabaseColors(context, syncone);
        @ColorInt int textShadowColor = 0;
        if(ColorUtils.isLight(colors[1])) {
            textShadowColor = Color.parseColor("#66000000");
        }

        databaseButtonWrapper.setBackgroundColor(colors[0]);
        databaseIcon.setColorFilter(colors[1]);
        databaseName.setTextColor(colors[1]);
        // Keeps the shadow radius and offsets from the layout and replaces only the shadow colour.
        databaseName.setShadowLayer(databaseName.getShadowRadius(), databaseName.getShadowDx(), databaseName.getShadowDy(), textShadowColor);
        databaseDescription.setTextColor(colors[1]);
        databaseDescription.setShadowLayer(databaseDescription.getShadowRadius(), databaseDescription.getShadowDx(), databaseDescription.getShadowDy(), textShadowColor);
        menuExpandIcon.setColorFilter(colors[1]);

        refreshDatabaseLogo(syncone);

        if (doCloseSyncone) {
            syncone.closeDatabase();
        }
    }

    /**
     * The logo file gguid depends on a build flag: the easy version reads welcome_logo from the
     * info record, the others read logo_app and fall back to the TLOGO setting. That fallback uses
     * the fixed gguid "logo1" and is the only path that sets a link URL (LLOGO).
     */
    private void refreshDatabaseLogo(Syncone syncone) {
        Context context = requireContext();
        ContentValues infoInfo = SettaggiActivity.infoGet(syncone);
        String logo_gguid, url = null;
        if (getResources().getBoolean(R.bool.config_easy_version)) {
            logo_gguid = infoInfo != null ? SynconeFileManager.getFileGGUIDFromCampoValue(infoInfo.getAsString("welcome_logo")) : null;
        } else {
            logo_gguid = infoInfo != null ? SynconeFileManager.getFileGGUIDFromCampoValue(infoInfo.getAsString("logo_app")) : null;
            if (logo_gguid == null && syncone != null) {
                JSONObject settings = syncone.getSynconeSettings();
                if (SynconeJSONUtils.optTruthy(settings, "TLOGO")) {
                    logo_gguid = "logo1";
                    url = SynconeJSONUtils.optString(settings, "LLOGO", "");
                }
            }
        }
        if(logo_gguid != null) {
            // Both callbacks return early if the fragment was detached before the file lookup
            // finished.
            SynconeFileManager.SimpleFileCallback logoFileCallback = new SynconeFileManager.SimpleFileCallback() {
                @Override
                public void onFileManagerError(Exception exception) {
                    if(!isAdded()) return;
                    databaseLogoWrapper.setVisibility(View.GONE);
                }
                @Override
                public void onFileManagerFile(File file) {
                    if(!isAdded()) return;
                    databaseLogoWrapper.setVisibility(View.VISIBLE);
                    Picasso.get().load(file).fit().centerInside().into(databaseLogo);
                }
            };

            // The file manager only gets a WeakReference to the callback; keeping it as the view's
            // tag holds a strong reference until the result arrives, and replacing the tag on a
            // later refresh drops the old callback.
            databaseLogo.setTag(logoFileCallback);

            final String finalUrl = url;
            // A blank or null URL sets no listener, so the logo is clickable only with the
            // TLOGO/LLOGO fallback.
            databaseLogoWrapper.setOnClickListener(StringUtils.isNotBlank(url) ? e -> {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl));
                startActivity(intent);
            } : null);

            // The file is requested through the current database's file manager; visibility and
            // image are set in the callback.
            SynconeFileManager fileManager = syncone.getDatabase().fileManager(context);
            fileManager.getFileForGGUID(context, logo_gguid, new WeakReference<>(logoFileCallback));
        }
        else {
            databaseLogo.setTag(null);
            databaseLogoWrapper.setVisibility(View.GONE);
        }
    }

    private void refreshDatabaseTopButtons() {
        // No attached activity is treated the same as no current database.
        Database database = getActivity() == null ? null : DatabaseManager.getCurrentDatabase(getActivity());

        // Without a database every top and bottom button and both wrappers are hidden.
        if(database == null) {
            ViewUtils.setVisibility(topButtonsWrapper, false);
            ViewUtils.setVisibility(renewButton, false);
            ViewUtils.setVisibility(upgradeCloudButton, false);
            ViewUtils.setVisibility(purchaseUnlockButton, false);
            ViewUtils.setVisibility(bottomButtonsWrapper, false);
        }
        else {
            if(database.local) {
                ViewUtils.setVisibility(renewButton, false);
                ViewUtils.setVisibility(upgradeCloudButton, true);
            }
            else {
                boolean isWhiteLabelNoBuy = PurchaseUtils.isWhiteLabelNoBuy(getActivity());

                // The renew button is considered only for admins of a cloud database that has an
                // expiry TID and is not a white-label build without purchases. Its label is
                // UPGRADE_CLOUD or SIDEBAR_CHOOSE_VERSION when cloudSize is "0" (depending on
                // pricePerUser), otherwise RENEW.
                if (database.admin && database.cloudScadenzaTID > 0 && !isWhiteLabelNoBuy) {
                    ViewUtils.setVisibility(renewButton, true);
                    renewButtonText.setText(database.cloudSize.equals("0") ? (database.pricePerUser ? R.string.UPGRADE_CLOUD : R.string.SIDEBAR_CHOOSE_VERSION) : R.string.RENEW);
                    Date expireDate = SynconeUtils.getDateFromTidUTC(database.cloudScadenzaTID);
                    // TimeUnit.convert truncates toward zero, then one is added: an expiry 3.5
                    // days ahead gives 3 + 1 = 4, and one 10 hours past gives 0 + 1 = 1. Four or
                    // fewer uses the most urgent background, up to 8 the middle one, and up to 14
                    // (or any day count when cloudSize is "0") the mildest; otherwise the button
                    // is hidden.
                    long daysBeforeExpires = TimeUnit.DAYS.convert(expireDate.getTime() - new Date().getTime(), TimeUnit.MILLISECONDS) + 1;

                    if (daysBeforeExpires <= 4) {
                        renewButton.setBackgroundResource(R.drawable.sidebar_renew_button_3_bg);
                    } else if (daysBeforeExpires <= 8) {
                        renewButton.setBackgroundResource(R.drawable.sidebar_renew_button_2_bg);
                    } else if (daysBeforeExpires <= 14 || database.cloudSize.equals("0")) {
                        renewButton.setBackgroundResource(R.drawable.sidebar_renew_button_1_bg);
                    } else {
                        ViewUtils.setVisibility(renewButton, false);
                    }
                } else {
                    ViewUtils.setVisibility(renewButton, false);
                }

                ViewUtils.setVisibility(upgradeCloudButton, false);
            }

            refreshPurchaseUnlockButtonVisibility();
            refreshTopButtonsWrapperVisibility();
        }
    }

    private void setupModuliList(LayoutInflater layoutInflater) {
        // Marks the restored selection, if any, before the adapter is attached.
        moduliAdapter = new ModuliAdapter(layoutInflater);

        if(moduloCorrenteGGUID != null) {
            moduliAdapter.setModuloCorrente(moduloCorrenteGGUID);
        }
        moduliList.setAdapter(moduliAdapter);

        moduliList.setOnItemClickListener((adapterView, view, i, l) -> {
            // Database rows are ContentValues and are selected by their gguid; the welcome entry
            // is a HomeWelcome item and selects the "welcome" pseudo-module.
            Object item = moduliAdapter.getItem(i);
            if(item instanceof ContentValues) {
                selectModulo(((ContentValues) item).getAsString("gguid"), false, 0);
            }
            if(item instanceof HomeWelcome) {
                selectModulo("welcome", false, 0);
            }
        });
    }

    private void refreshModuli() {
        if(!isAdded()) return;

        Database database = DatabaseManager.getCurrentDatabase(getActivity());

        // Top buttons are recomputed first, because refreshDatabaseTopButtons hides the bottom
        // wrapper when there is no database.
        refreshDatabaseTopButtons();

        if(database == null) {
            ViewUtils.setVisibility(bottomButtonsWrapper, false);
        }
        else {
            // Settings and addons are enabled only when the database has admin settings, reports
            // by a config flag. Disabled buttons stay visible at 25% opacity, and the bottom
            // wrapper is hidden only when both flags are false.
            boolean enableSettings = database.syncone(getActivity()).hasAdminSettings();
            boolean enableReports = getResources().getBoolean(R.bool.config_enable_report);

            setBottomButtonEnabled(settingsButton, enableSettings);
            setBottomButtonEnabled(reportsButton, enableReports);
            setBottomButtonEnabled(addonsButton, enableSettings);

            ViewUtils.setVisibility(bottomButtonsWrapper, enableSettings || enableReports || enableSettings);
        }

        // The adapter reloads its rows for the current database, including when there is none.
        moduliAdapter.loadModuli(getActivity(), database);
    }

    /**
     * Returns "" instead of null when there is no activity or database, so onStart compares the
     * saved name against "".
     */
    private String getCurrentDbName() {
        if (getActivity() == null)
            return "";
        Database database = DatabaseManager.getCurrentDatabase(getActivity());
        return database != null ? database.name : "";
    }

    private static void setBottomButtonEnabled(View button, boolean enabled) {
        button.setEnabled(enabled);
        button.setAlpha(enabled ? 1f : 0.25f);
    }

    /**
     * Reads comeAnagrafica from the module's stored preferences, defaulting to false when it is
     * not set.
     */
    public void selectModulo(String moduloGUID, boolean showCestino, int idArchivio) {
        boolean comeAnagrafica = ModuloFragment.getModuloPreferences(getContext(), moduloGUID).optBoolean("comeAnagrafica", false);
        selectModulo(moduloGUID, showCestino, idArchivio, comeAnagrafica);
    }
    /**
     * Runs in two steps, each 100 ms apart: the first records the selection, marks the adapter row
     * and posts the sticky event, so subscribers registered later still receive the last
     * selection; the second closes the sidebar through HomeActivity if the fragment is still
     * attached.
     */
    public void selectModulo(String moduloGUID, boolean showCestino, int idArchivio, boolean comeAnagrafica) {
        new Handler().postDelayed(() -> {
            moduloCorrenteDbName = getCurrentDbName();
            moduloCorrenteGGUID = moduloGUID;
            moduliAdapter.setModuloCorrente(moduloGUID);
            EventBus.getDefault().postSticky(new CurrentModuloChanged(moduloGUID, showCestino, idArchivio, comeAnagrafica));

            new Handler().postDelayed(() -> {
                if (isAdded() && getActivity() != null) {
                    ((HomeActivity) getActivity()).closeSidebar();
                }
            }, 100);
        }, 100);
    }

    /**
     * Picks a starting module without closing the sidebar. The welcome entry wins, at position 0,
     * unless the tutorial is about to launch. Otherwise the first row is chosen, or during a
     * tutorial the first row whose formtype is 2, 3, 4 or 6; if no such row exists the last row
     * scanned is used. Example: tutorial pending, formtypes [1, 5, 3] selects index 2; formtypes
     * [1, 5] selects index 1.
     */
    public void selectFirstModulo() {
        moduloCorrenteDbName = getCurrentDbName();

        moduloCorrenteGGUID = null;
        boolean willLaunchTutorial = HomeActivity.willLaunchTutorial();

        int startingPosition = -1;
        // The previous mark is cleared first, so an empty list leaves no row highlighted.
        moduliAdapter.setModuloCorrente(null);
        if (moduliAdapter.hasWelcome() && !HomeActivity.willLaunchTutorial()) {
            moduloCorrenteGGUID = "welcome";
            startingPosition = 0;
        } else {
            int count = moduliAdapter.getCount();
            ContentValues selectedItem = null;
            for(int i = 0; i < count; i++) {
                Object item = moduliAdapter.getItem(i);
                if (item instanceof ContentValues) {
                    selectedItem = (ContentValues) item;
                    int formType = selectedItem.getAsInteger("formtype");
                    boolean isAnagrafica = formType == 2;
                    if (formType == 4) isAnagrafica = true;
                    if (formType == 3) isAnagrafica = true;
                    if (formType == 6) isAnagrafica = true;

                    if(!willLaunchTutorial || isAnagrafica) {
                        startingPosition = i;
                        break;
                    }
                    startingPosition = i;
                }
            }
            if(selectedItem != null) moduloCorrenteGGUID = selectedItem.getAsString("gguid");
        }

        // An empty list leaves the selection null and posts nothing; the SynconeEvents.Complete
        // handler retries in that case.
        if(moduloCorrenteGGUID != null) {
            moduliAdapter.setModuloCorrente(moduloCorrenteGGUID);
            // Uses the three-argument constructor, so comeAnagrafica is always false here.
            EventBus.getDefault().postSticky(new CurrentModuloChanged(moduloCorrenteGGUID, false, 0));
            // The list jumps to the chosen row, then after the queued post runs it scrolls
            // smoothly to the first position; the isAdded and null checks cover the view being
            // destroyed by then.
            moduliList.setSelection(startingPosition);
            moduliList.post(() -> {
                if (isAdded()) {
                    if (moduliList != null) {
                        moduliList.smoothScrollToPosition(0);
                    }
                }
            });
        }
    }

    @OnClick(R.id.renew_button)
    void startRenew() {
        FragmentActivity activity = getActivity();
        // Purchase flows are started through HomeActivity, so any other host does nothing.
        if(!(activity instanceof HomeActivity)) return;

        Database database = DatabaseManager.getCurrentDatabase(getActivity());
        if(database == null) return;

        // Matches the label choice above: a zero-size cloud without per-user pricing starts an
        // upgrade, every other case a renewal.
        if(database.cloudSize.equals("0") && !database.pricePerUser) {
            ((HomeActivity) activity).startPurchaseUpgrade();
        }
        else {
            ((HomeActivity) activity).startPurchaseRenew();
        }
    }

    @OnClick(R.id.purchase_upgrade_button)
    void startUpgradeCloud() {
        FragmentActivity activity = getActivity();
        if(!(activity instanceof HomeActivity)) return;

        ((HomeActivity) activity).startPurchaseUpgrade();
    }

    @OnClick(R.id.purchase_unlock_button)
    void startPurchaseUnlock() {
        if(getActivity() != null) {
            PurchaseUtils.startPurchaseUnlockActivity(getActivity());
        }
    }

    @OnClick(R.id.settings_button)
    void openSettings() {
        SettaggiActivity.startActivity(getActivity());
    }

    @OnClick(R.id.reports_button)
    void openReports() {
        startActivity(new Intent(getActivity(), ReportActivity.class));
    }

    @OnClick(R.id.addons_button)
    void openAddons() {
        startActivity(new Intent(getActivity(), AddonsActivity.class));
    }

    private void toggleMenuVisibility(boolean animated) {
        if(isMenuOpened()) {
            closeMenu(animated);
        }
        else {
            openMenu(animated);
        }
    }

    public boolean isMenuOpened() {
        return wrapperVisibilityState;
    }

    /**
     * Does nothing if already open. Loads a fresh root menu, then the module list slides down by
     * the wrapper height while the arrow rotates from 180 to 0; once the slide ends the list is
     * gone and the menu fades in over half the duration, so an animated open takes duration plus
     * duration/2. With animated false the set's duration of 0 applies to every child animation.
     */
    public void openMenu(boolean animated) {
        if(isMenuOpened()) return;
        wrapperVisibilityState = true;

        clearMenuAnimation();

        loadMenuFragment();

        ObjectAnimator moduliWrapperAnimatorH = ObjectAnimator.
                ofFloat(moduliWrapper, "translationY", 0, wrapper.getHeight()).
                setDuration(animationDuration);
        moduliWrapperAnimatorH.addListener(new AnimatorUtils.Listener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // The view checks guard listeners that fire after the views were unbound.
                if(moduliWrapper != null) {
                    moduliWrapper.setVisibility(View.GONE);
                }
            }
        });
        ObjectAnimator menuExpandAnimator = ObjectAnimator.
                ofFloat(menuExpandIcon, "rotation", 180, 0).
                setDuration(animationDuration);
        ObjectAnimator menuWrapperAnimatorA = ObjectAnimator.
                ofFloat(menuWrapper, "alpha", 0, 1).
                setDuration(animationDuration / 2);
        menuWrapperAnimatorA.addListener(new AnimatorUtils.Listener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if(menuWrapper != null) {
                    menuWrapper.setVisibility(View.VISIBLE);
                }
            }
        });

        wrapperAnimator = new AnimatorSet();
        wrapperAnimator.
                play(moduliWrapperAnimatorH).
                with(menuExpandAnimator);
        wrapperAnimator.
                play(menuWrapperAnimatorA
                ).after(moduliWrapperAnimatorH);
        if(!animated) {
            wrapperAnimator.setDuration(0);
        }
        wrapperAnimator.start();
    }

    /**
     * Mirror of openMenu: the menu fades out over half the duration while the arrow rotates from 0
     * to -180 over the full duration, then the module list slides back up from the wrapper height
     * to 0. When the fade ends the menu is hidden and its child fragments are removed.
     */
    public void closeMenu(boolean animated) {
        if(!isMenuOpened()) return;;
        wrapperVisibilityState = false;

        clearMenuAnimation();

        ObjectAnimator menuWrapperAnimatorA = ObjectAnimator.
                ofFloat(menuWrapper, "alpha", 1, 0).
                setDuration(animationDuration / 2);
        menuWrapperAnimatorA.addListener(new AnimatorUtils.Listener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                if(menuWrapper != null) {
                    menuWrapper.setVisibility(View.GONE);
                }
                unloadMenuFragment();
            }
        });
        ObjectAnimator moduliWrapperAnimatorH = ObjectAnimator.
                ofFloat(moduliWrapper, "translationY", wrapper.getHeight(), 0).
                setDuration(animationDuration);
        moduliWrapperAnimatorH.addListener(new AnimatorUtils.Listener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if(moduliWrapper != null) {
                    moduliWrapper.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }
        });
        ObjectAnimator menuExpandAnimator = ObjectAnimator.
                ofFloat(menuExpandIcon, "rotation", 0, -180).
                setDuration(animationDuration);

        wrapperAnimator = new AnimatorSet();
        wrapperAnimator.
                play(menuWrapperAnimatorA).
                with(menuExpandAnimator);
        wrapperAnimator.
                play(menuWrapperAnimatorA).
                before(moduliWrapperAnimatorH);
        if(!animated) {
            wrapperAnimator.setDuration(0);
        }
        wrapperAnimator.start();
    }

    /**
     * Cancels any running transition so two animation sets never drive the same views at once.
     */
    private void clearMenuAnimation() {
        if(wrapperAnimator != null) {
            wrapperAnimator.cancel();
            wrapperAnimator = null;
        }
    }


    /**
     * Clears the whole child back stack first, so the root menu always starts with no sub-pages
     * beneath it.
     */
    private void loadMenuFragment() {
        getChildFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        loadMenuFragment(SidebarMenuFragment.newInstance());
    }
    /**
     * Only non-root pages go on the back stack and get enter/exit animations, so back steps from a
     * sub-page to the previous one while the root is replaced silently.
     */
    public void loadMenuFragment(Fragment fragment) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if(!(fragment instanceof SidebarMenuFragment)) {
            transaction.addToBackStack(null);
            transaction.setCustomAnimations(
                    R.anim.fragment_enter,
                    R.anim.fragment_exit,
                    R.anim.fragment_pop_enter,
                    R.anim.fragment_pop_exit);
        }
        transaction.replace(R.id.menu_container, fragment);
        transaction.commit();
    }
    private void unloadMenuFragment() {
        List<Fragment> fragments = getChildFragmentManager().getFragments();
        for (Fragment fragment: fragments) {
            // Runs from an animation end callback that can come after state was saved, when
            // commit() would throw; commitAllowingStateLoss avoids that.
            getChildFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Returns true when back was consumed: with the menu open it pops a sub-page if one exists,
     * otherwise closes the menu. With the menu closed it returns false so the host handles back.
     */
    public boolean onBackPressed() {
        if(isMenuOpened()) {
            FragmentManager fragmentManager = getChildFragmentManager();
            if(fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
            }
            else {
                closeMenu(true);
            }

            return true;
        }

        return false;
    }


    /**
     * A change to the database list can change the current database's label, sync time or plan, so
     * only the header is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnDatabasesUpdated(DatabaseManager.DatabasesUpdated e) {
        refreshDatabase();
    }

    /**
     * Switching database rebuilds everything and always reselects the first module of the new
     * database.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnCurrentDatabaseChanged(DatabaseManager.CurrentDatabaseChanged e) {
        refreshDatabase();
        refreshModuli();
        refreshPurchaseUnlockButtonVisibility();
        selectFirstModulo();
    }

    /**
     * Login changes affect the plan shown in the header and whether the unlock purchase is
     * offered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnUserLoginChanged(UserLoginManager.UserLoginChanged e) {
        refreshDatabase();
        refreshPurchaseUnlockButtonVisibility();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSynconeEvent(SynconeEvents.DidUpdate e) {
        // Name and description are always refreshed, since a sync changes the last-sync time;
        // logo, colours and the list are rebuilt only when the tables feeding them changed.
        refreshDatabaseNameAndDescription();
        if(e.didUpdateTable("so_settings") || e.didUpdateTable("info")) {
            refreshDatabaseLogoAndColor();
        }
        if(e.didUpdateTable("so_forms") || e.didUpdateTable("so_tables") || e.didUpdateTable("so_users") || e.didUpdateTable("info")) {
            refreshModuli();
        }
    }

    /**
     * A successful sync closes the menu so the updated module list is shown.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSynconeEvent(SynconeEvents.Success e) {
        closeMenu(true);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSynconeEvent(SynconeEvents.Complete e) {
        // Selects a module only if none is selected yet, e.g. when the list was empty before the
        // first sync completed.
        if (moduloCorrenteGGUID == null) {
            selectFirstModulo();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void OnSynconeTranslationsInvalidatedEvent(SynconeTranslations.InvalidatedEvent e) {
        // Redraws the rows so module labels pick up the new translations.
        if (moduliAdapter != null) {
            moduliAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes both moduloCorrente fields through the generated Icepick class.
        Icepick.saveInstanceState(this, outState);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Animations are cancelled before the views are unbound, so no running animator keeps
        // driving views of a destroyed layout.
        clearMenuAnimation();
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Immutable event posted sticky on module selection. Its constructors are private, so only
     * this fragment creates it; a gguid of "welcome", compared case-insensitively, marks the
     * welcome page.
     */
    public static class CurrentModuloChanged {
        private final String gguid;
        private final boolean cestino;
        private final int archivio;
        private final boolean comeAnagrafica;

        private CurrentModuloChanged(String gguid, boolean cestino, int archivio) {
            this(gguid, cestino, archivio, false);
        }
        private CurrentModuloChanged(String gguid, boolean cestino, int archivio, boolean comeAnagrafica) {
            this.gguid = gguid;
            this.cestino = cestino;
            this.archivio = archivio;
            this.comeAnagrafica = comeAnagrafica;
        }

        public String getModuloGguid() {
            return gguid;
        }

        public boolean isWelcome() {
            return StringUtils.equalsIgnoreCase(gguid, "welcome");
        }

        public boolean isCestino() {
            return cestino;
        }

        public int getArchivio() {
            return archivio;
        }

        public boolean isComeAnagrafica() {
            return comeAnagrafica;
        }
    }
}
