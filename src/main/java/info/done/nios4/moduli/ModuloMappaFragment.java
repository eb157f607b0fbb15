/*
 * Shows a module's records as markers on a Google map. load resets state and reads the module's
 * JSON parameters to decide which columns to fetch, how to build labels, and where positions and
 * colors come from. It then requests the map asynchronously, and once the map arrives, loadData
 * adds one marker per record that has a position. Tapping a marker's info window opens that record
 * for editing. The first data load zooms to fit all markers, a choice kept across recreation
 * through mapFitInitial.
 */
package info.done.nios4.moduli;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import icepick.Icepick;
import icepick.State;

import info.done.nios4.R;
import info.done.nios4.editing.dettaglio.DettaglioActivity;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.DatabaseManager;
import info.done.nios4.menu.NiosMenu;
import info.done.nios4.moduli.common.ModuloCSVExport;
import info.done.nios4.moduli.common.ModuloFragment;
import info.done.nios4.moduli.common.ModuloUtils;
import info.done.nios4.utils.ui.ViewUtils;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeElencoProvider;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ModuloMappaFragment extends ModuloFragment implements GoogleMap.OnInfoWindowClickListener {
    /**
     * Set by the generated binding in onCreateView and nulled again when the view is unbound.
     */
    @BindView(R.id.new_insertion)
    View newInsertionButton = null;
    @BindView(R.id.archives)
    View archivesButton = null;

    private Unbinder unbinder = null;

    /**
     * Columns requested in loadData. Each load rebuilds the set from gguid, the label fields, the
     * position fields and the color field.
     */
    protected Set<String> requiredFields = new HashSet<>();
    protected String labelExpression = "";
    /**
     * Per-field formatting built from the so_fields rows of the label expression's fields and
     * passed to the label substitution.
     */
    protected Map<String,Map<String,Object>> labelFormatInfo = new HashMap<>();
    /**
     * The combined position field. The separate lat/lng field names below take over only when both
     * are non-blank.
     */
    protected String positionFieldName = null;
    protected String positionLatFieldName = null;
    protected String positionLngFieldName = null;
    /**
     * Field whose list entry colors a record's marker; when it is null, every marker uses hue 0.
     */
    protected SynconeCampo colorField = null;

    private GoogleMap map = null;
    /**
     * True until the first data load zooms to fit. It is saved and restored, so a recreated
     * fragment zooms again only if that first fit never happened.
     */
    @State boolean mapFitInitial = true;
    /**
     * Markers currently on the map. clear uses them for removal and zoomToFit uses them to compute
     * bounds.
     */
    private List<Marker> markers = new ArrayList<>();
    private boolean newInsertionAllowed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restoring here sets mapFitInitial before any view or load exists.
        Icepick.restoreInstanceState(this, savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_modulo_mappa, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    private void setupMap(GoogleMap loadedMap) {
        this.map = loadedMap;
        // Info-window taps come back to this fragment, which opens the tapped record.
        this.map.setOnInfoWindowClickListener(this);
        this.map.getUiSettings().setZoomControlsEnabled(true);
    }

    @Override
    public void load() {
        // Clearing first removes the old markers and empties requiredFields; otherwise fields from
        // earlier loads would pile up.
        clear();

        final Syncone db = DatabaseManager.getCurrentSyncone(getContext());
        if (db == null) return;

        // openDatabase reports whether this call opened the database, so the database is closed at
        // the end only in that case.
        final boolean openedByUs = db.openDatabase();

        newInsertionAllowed = false;
        if (getTableInfo() != null) {
            SynconeTable table = new SynconeTable(getTableInfo());
            // New insertion needs edit permission on the table and no truthy "rdev" table
            // parameter.
            if (db.isUserAllowed(table.getPermessiEditazione()) && !SynconeJSONUtils.optTruthy(table.getParametriOrEmpty(), "rdev")) {
                newInsertionAllowed = true;
            }
        }
        ViewUtils.setVisibility(newInsertionButton, newInsertionAllowed());
        ViewUtils.setVisibility(archivesButton, db.hasArchivi() || db.hasCestino());

        if (getContext() != null && getModuloInfo() != null) {
            try {
                // A JSONException here or below, including a missing CPGPS key, silently skips the
                // rest of the block, so no map is requested.
                final JSONObject module_param = new JSONObject(getModuloInfo().getAsString("param"));
                requiredFields.add("gguid");

                Map<String, ContentValues> tables = db.tableInfo(tableName);

                labelExpression = module_param.optString("CPTXT", "");
                // Only the "local" group of field names referenced by the label expression is
                // used.
                Map<String, ?> expressionFieldsNames = Operazionale.expressionFieldsNames(labelExpression);
                Set<String> fields = (Set<String>) expressionFieldsNames.get("local");
                if (fields != null) {
                    Map<String, ContentValues> fieldsInfo = new HashMap<>();
                    for (String field : fields) {
                        // Only non-blank names that exist among the table's columns are fetched,
                        // and each one is looked up in so_fields once for formatting.
                        if (!StringUtils.isBlank(field) && tables.containsKey(field)) {
                            requiredFields.add(field);

                            if (!fieldsInfo.containsKey(field)) {
                                ContentValues fieldInfo = Syncone.getFirst(db.modelForTable(
                                        "so_fields",
                                        new String[] { "fieldname", "fieldtype", "style", "param" },
                                        null,
                                        "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE",
                                        new String[] {
                                                tableName,
                                                field
                                        }
                                ));
                                if (fieldInfo != null) {
                                    fieldsInfo.put(field, fieldInfo);
                                }
                            }
                        }
                    }
                    this.labelFormatInfo = SynconeUtils.buildFormatInfo(fieldsInfo.values());
                }

                // CPGPS is mandatory because getString throws when it is absent, while LAT and LNG
                // are optional. The lat_ and lng_ prefixed columns of the position field are
                // fetched as well.
                positionFieldName = Operazionale.nomeCampoInChiaveEspressione(module_param.getString("CPGPS"));
                positionLatFieldName = Operazionale.nomeCampoInChiaveEspressione(module_param.optString("LAT"));
                positionLngFieldName = Operazionale.nomeCampoInChiaveEspressione(module_param.optString("LNG"));
                requiredFields.add(positionFieldName);
                requiredFields.add("lat_" + positionFieldName);
                requiredFields.add("lng_" + positionFieldName);
                if (StringUtils.isNotBlank(positionLatFieldName)) {
                    requiredFields.add(positionLatFieldName);
                }
                if (StringUtils.isNotBlank(positionLngFieldName)) {
                    requiredFields.add(positionLngFieldName);
                }

                // Optional LMAP names the coloring field. It is used only if it exists in the
                // table's columns and has an so_fields row.
                String layerFieldName = Operazionale.nomeCampoInChiaveEspressione(module_param.optString("LMAP"));
                if (StringUtils.isNotBlank(layerFieldName) && tables.containsKey(layerFieldName)) {
                    ContentValues layerField = Syncone.getFirst(db.modelForTable(
                            "so_fields",
                            null,
                            null,
                            "tablename = ? COLLATE NOCASE AND fieldname = ? COLLATE NOCASE",
                            new String[] {
                                    tableName,
                                    layerFieldName
                            }
                    ));
                    if (layerField != null) {
                        requiredFields.add(layerFieldName);
                        colorField = new SynconeCampo(layerField, null, null, null);
                    }
                }

                // requireNonNull throws if the layout lacks the map fragment; that exception is
                // not caught by the JSONException handler.
                SupportMapFragment map = (SupportMapFragment)Objects.requireNonNull(getChildFragmentManager().findFragmentById(R.id.map));
                map.getMapAsync(googleMap -> {
                    // The callback can arrive after the fragment is detached, and isAdded keeps it
                    // from touching the fragment then.
                    if (isAdded()) {
                        setupMap(googleMap);
                        loadData();
                    }
                });
            }
            catch (JSONException ignored) {}
        }

        // The map callback usually runs later, but loadData fetches the database itself and does
        // not reuse this handle.
        if (openedByUs) {
            db.closeDatabase();
        }
    }

    private List<ContentValues> getData(Syncone db, String[] fields) {
        // With eli false and archives present with arc 2, the filter becomes "eli = 0 AND arc = 2
        // AND arc < 9000 AND (module filter)". Without archives, the arc equality is dropped but
        // the upper bound stays.
        String filter = "eli = " + (eli ? "1" : "0") + (db.hasArchivi() ? (" AND arc = " + arc) : "");
        filter += " AND arc < 9000";
        filter += " AND (" + ModuloUtils.getModuloFiltroSQL(moduloInfo) + ")";

        return db.modelForTable(
                tableName,
                fields,
                null,
                filter,
                null
        );
    }

    private void loadData() {
        final Context context = getContext();
        final Syncone db = DatabaseManager.getCurrentSyncone(context);

        if (map != null && db != null) {
            // Color choices come from the list named by the glist parameter of colorField; a
            // missing name becomes an empty string.
            List<SynconeElencoProvider.Item> colorChoices = new ArrayList<>();
            if (colorField != null) {
                final String glistName = StringUtils.defaultIfBlank(colorField.getJsonParametriOrEmpty().optString("glist"), "");
                List<SynconeElencoProvider.Item> items = SynconeElencoProvider.get().listForElenco(context, glistName);
                if (items != null) {
                    colorChoices.addAll(items);
                }
            }

            for (ContentValues record : getData(db, requiredFields.toArray(new String[0]))) {
                // Records with no usable position are skipped and get no marker.
                final LatLng position = getRecordPosition(record);
                if (position != null) {
                    final String description = Operazionale.stringByReplacingVariableDescription(
                            context,
                            labelExpression,
                            record,
                            null,
                            labelFormatInfo,
                            false,
                            true
                    );

                    // Hue 0 is the default when there is no color field, no matching choice, or no
                    // usable color.
                    float markerColor = 0F;
                    if (colorField != null) {
                        final SynconeElencoProvider.Item colorChoice = SynconeElencoProvider.itemForElencoByValore(colorChoices, record.getAsString(colorField.getNomeCampo()));
                        if (colorChoice != null) {
                            final float[] hsv = new float[3];
                            final int itemColor = colorChoice.getColor();
                            // Transparent colors and near-grays with saturation at or below 0.05
                            // keep hue 0. Other colors have their hue clamped into 0 to 359.9 for
                            // defaultMarker; pure blue, for example, gives 240.
                            if (itemColor != Color.TRANSPARENT) {
                                Color.colorToHSV(itemColor, hsv);
                                if (hsv[1] > 0.05F) {
                                    markerColor = Math.max(0F, Math.min(359.9F, hsv[0]));
                                }
                            }
                        }
                    }

                    final Marker marker = map.addMarker(
                            new MarkerOptions()
                                    .title(description)
                                    .position(position)
                                    .icon(BitmapDescriptorFactory.defaultMarker(markerColor))
                    );
                    // Storing the record on the marker lets onInfoWindowClick read its gguid
                    // later.
                    marker.setTag(record);
                    markers.add(marker);
                }
            }

            // Only the first load zooms; later reloads leave the user's camera alone.
            if (mapFitInitial) {
                mapFitInitial = false;
                zoomToFit();
            }
        }
    }

    private LatLng getRecordPosition(ContentValues record) {
        // The separate lat/lng fields are used only when both are named; otherwise the combined
        // position field is read.
        if (StringUtils.isNotBlank(positionLatFieldName) && StringUtils.isNotBlank(positionLngFieldName)) {
            return SynconeUtils.getLatLng(record, positionLatFieldName, positionLngFieldName);
        }
        return SynconeUtils.getLatLng(record, positionFieldName);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Object tag = marker.getTag();
        if (tag instanceof ContentValues) {
            String gguid = ((ContentValues)tag).getAsString("gguid");
            Timber.i("Clicked item %s in map", gguid);
            DettaglioActivity.startActivityForEditing(requireActivity(), tableName, gguid);
        }
    }

    @OnClick(R.id.zoom_to_fit)
    void zoomToFit() {
        // With no markers this does nothing, which avoids building bounds from zero points.
        if (isAdded() && map != null && markers.size() > 0) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Marker marker : markers) {
                builder.include(marker.getPosition());
            }
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), getResources().getDimensionPixelSize(R.dimen.map_fit_padding)));
        }
    }

    @OnClick(R.id.as_list)
    void asList() {
        reloadAsList(true);
    }

    @Override
    public boolean newInsertionAllowed() {
        return newInsertionAllowed;
    }

    @OnClick(R.id.new_insertion)
    @Override
    public void newInsertion() {
        super.newInsertion();
    }

    @OnClick(R.id.actions)
    void showActions(View view) {
        NiosMenu menu = NiosMenu.create();
        final Activity activity = requireActivity();

        // The CSV export re-queries the matching records. Its columns come from the so_fields rows
        // whose displayable bits overlap the user's permission.
        buildExportCsvMenuItem(menu, (item, itemDescription) -> {
            Syncone db = DatabaseManager.getCurrentSyncone(activity);
            if (db != null) {
                final List<ContentValues> fields = db.modelForTable(
                        "so_fields",
                        null,
                        null,
                        "tablename = ? COLLATE NOCASE AND displayable & ? != 0",
                        new String[] {
                                tableName,
                                String.valueOf(db.getUserPermission())
                        }
                );
                final List<ContentValues> records = getData(db, null);

                ModuloCSVExport.export(
                        requireActivity(),
                        records,
                        fields,
                        StringUtils.defaultIfBlank(getTitle(), tableName),
                        true,
                        null,
                        true
                );
            }
        });
        buildScriptsAzioneProgrammaMenuItem(menu);
        buildSvuotaCestinoMenuItem(menu);

        menu.showAsPopup(requireContext(), view, 250.0F, true);
    }

    @OnClick(R.id.archives)
    void showArchives(View view) {
        showArchivesMenu(view);
    }

    @Override
    public void clear() {
        // Markers are removed from the map only when a map exists, but the list is cleared either
        // way.
        if (map != null) {
            for (Marker marker : markers) {
                marker.remove();
            }
        }

        requiredFields.clear();
        labelExpression = "";
        labelFormatInfo.clear();
        positionFieldName = null;
        positionLatFieldName = null;
        positionLngFieldName = null;
        colorField = null;
        markers.clear();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Icepick.saveInstanceState(this, outState);
    }

    @Override
    public void refreshScriptsAzioneProgrammaUI() {
        // This fragment doesn't respond to script changes in real time
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // unbinder comes from onCreateView; unbinding nulls the bound views and detaches their
        // listeners.
        unbinder.unbind();
    }
}
