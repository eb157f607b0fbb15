/*
 * Reads the in-app video entries from the "VIDEO" Syncone setting and keeps only those meant for
 * this device and build. getAll does the parsing and filtering. getForTable, getForEvent,
 * getForTableEvent and getForModulo narrow that list by table name and event bits.
 * getAllCollections groups the same list into dashboard, startup and per-table Collection objects
 * for listing. Events are bit flags, so one video can target several screens, and filtering
 * selects a video when it shares any bit with the request.
 */
package info.done.nios4.video;

import android.content.ContentValues;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import info.done.nios4.R;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeJSONUtils;
import info.done.syncone.SynconeTable;
import info.done.syncone.SynconeTranslations;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class VideoInApp implements Serializable {

    // EVENTS
    public static final int EVENT_NOTHING            = 0;
    /**
     * Each event is a single bit so several can be combined with |; for example EVENT_SECTION |
     * EVENT_SECTION_REGISTRY is 4 | 8 = 12.
     */
    public static final int EVENT_NEW                = 1 << 0;
    public static final int EVENT_OPEN               = 1 << 1;
    public static final int EVENT_SECTION            = 1 << 2;
    public static final int EVENT_SECTION_REGISTRY   = 1 << 3;
    public static final int EVENT_SECTION_AGENDA     = 1 << 4;
    public static final int EVENT_SECTION_MAP        = 1 << 5;
    public static final int EVENT_SECTION_GALLERY    = 1 << 6;
    public static final int EVENT_SECTION_DASHBOARD  = 1 << 7;
    public static final int EVENT_STARTUP            = 1 << 8;

    public String code;
    public String description;
    /**
     * Starts as "" so a video built from a code alone has a blank, non-null table name and never
     * joins a table-specific list.
     */
    public String tablename = "";
    public int event;

    /**
     * Builds a video known only by its code, with a blank description and EVENT_NOTHING, so
     * filterByEvent never selects it.
     */
    protected VideoInApp(String code) {
        this.code = code;
        this.description = "";
        this.event = EVENT_NOTHING;
    }

    /**
     * Missing keys give "" through optString, and a missing "event" falls back to EVENT_NOTHING.
     */
    protected VideoInApp(JSONObject object) {
        this(object.optString("key"));
        this.tablename = object.optString("tablename");
        this.description = object.optString("description");
        this.event = object.optInt("event", EVENT_NOTHING);
    }

    /**
     * Returns an empty list when syncone is null, when there is no "VIDEO" setting, or when the
     * setting cannot be parsed.
     */
    @NonNull
    public static List<VideoInApp> getAll(Syncone syncone) {
        List<VideoInApp> list = new ArrayList<>();
        if (syncone != null) {
            JSONObject settings = syncone.getSynconeSettings();
            if (settings.has("VIDEO")) {
                try {
                    JSONArray videos = settings.optJSONArray("VIDEO");
                    // The setting may be stored either as a JSON array or as a string holding one,
                    // so the string form is parsed when the array lookup fails.
                    if (videos == null) {
                        videos = new JSONArray(settings.optString("VIDEO"));
                    }
                    // Device bit: 4 for tablets, 2 for phones
                    int currentDevice = syncone.getContext().getResources().getBoolean(R.bool.is_tablet) ? 4 : 2;
                    boolean easy = syncone.getContext().getResources().getBoolean(R.bool.config_easy_version);
                    for (int i = 0; i < videos.length(); i++) {
                        // A malformed entry is skipped without dropping the others; the outer
                        // catch keeps whatever was already collected.
                        try {
                            JSONObject object = videos.getJSONObject(i);
                            // An entry is kept only if its "system" value has bit 2 set, its
                            // "device" value has the bit for this device (4 tablet, 2 phone), and
                            // its "easy" flag equals the build's easy-version setting.
                            boolean checkSystem = (object.optInt("system") & 2) != 0;
                            boolean checkDevice = (object.optInt("device") & currentDevice) != 0;
                            boolean checkVersion = SynconeJSONUtils.optTruthy(object, "easy") == easy;

                            if (checkSystem && checkDevice && checkVersion) {
                                list.add(new VideoInApp(object));
                            }
                        } catch (Exception e) {
                            // Do nothing
                        }
                    }
                } catch (Exception e) {
                    // Do nothing
                }
            }
        }
        return list;
    }

    /**
     * Returns collections in the order their first video appears in getAll; returns an empty list
     * for a null syncone.
     */
    @NonNull
    public static List<Collection> getAllCollections(@Nullable Syncone syncone) {
        List<Collection> collections = new ArrayList<>();

        if (syncone != null) {
            Collection dashboardCollection = new Collection(EVENT_SECTION_DASHBOARD);
            Collection startupCollection = new Collection(EVENT_STARTUP);
            Map<String, Collection> tableCollections = new HashMap<>();

            // The database is closed at the end only if this call reported opening it.
            boolean didOpenDatabase = syncone.openDatabase();

            List<VideoInApp> videos = getAll(syncone);
            for (VideoInApp video : videos) {
                // Dashboard and startup grouping apply only to videos with a blank table name, and
                // dashboard is tested first, so a video with both bits goes to the dashboard
                // collection.
                if ((video.event & EVENT_SECTION_DASHBOARD) != 0 && StringUtils.isBlank(video.tablename)) {
                    dashboardCollection.addVideo(video);
                    // Collection does not override equals, so contains compares identity and each
                    // collection is added once.
                    if (!collections.contains(dashboardCollection)) {
                        collections.add(dashboardCollection);
                    }
                } else if ((video.event & EVENT_STARTUP) != 0 && StringUtils.isBlank(video.tablename)) {
                    startupCollection.addVideo(video);
                    if (!collections.contains(startupCollection)) {
                        collections.add(startupCollection);
                    }
                } else {
                    SynconeTable table = null;

                    // Looks up the so_tables row for the video's table to build its SynconeTable;
                    // no row leaves table null.
                    ContentValues tableValues = Syncone.getFirst(syncone.modelForTable(
                            "so_tables",
                            null, null,
                            "tablename = ?",
                            new String[]{ video.tablename }
                    ));

                    if (tableValues != null) {
                        table = new SynconeTable(tableValues);
                    }

                    String collectionKey = "";
                    if (table != null) {
                        collectionKey = StringUtils.defaultIfBlank(table.getNomeTabella(), "");
                    }

                    // When the table is not found the key is "", so all such videos share a single
                    // Collection(null), which getLabel shows as UNTITLED.
                    if (!tableCollections.containsKey(collectionKey)) {
                        tableCollections.put(collectionKey, new Collection(table));
                    }

                    Collection collection = tableCollections.get(collectionKey);
                    if (collection != null) {
                        collection.addVideo(video);
                        if (!collections.contains(collection)) {
                            collections.add(collection);
                        }
                    }
                }
            }

            if (didOpenDatabase) {
                syncone.closeDatabase();
            }
        }

        return collections;
    }

    @NonNull
    public static List<VideoInApp> getForTable(Syncone syncone, String tablename) {
        List<VideoInApp> list = new ArrayList<>();

        for (VideoInApp video : getAll(syncone)) {
            // Compares case-insensitively, so "Orders" and "orders" match.
            if (StringUtils.equalsIgnoreCase(video.tablename, tablename)) {
                list.add(video);
            }
        }

        return list;
    }

    @NonNull
    public static List<VideoInApp> getForTableEvent(Syncone syncone, String tablename, int event) {
        return filterByEvent(getForTable(syncone, tablename), event);
    }

    @NonNull
    public static List<VideoInApp> getForEvent(Syncone syncone, int event) {
        return filterByEvent(getAll(syncone), event);
    }

    /**
     * Form type 1 returns every dashboard video regardless of table; other types need a non-blank
     * "tablename" and otherwise give an empty list.
     */
    @NonNull
    public static List<VideoInApp> getForModulo(Syncone syncone, ContentValues formValues) {
        Integer formType = formValues.getAsInteger("formtype");

        if (formType == 1) {
            return getForEvent(syncone, EVENT_SECTION_DASHBOARD);
        } else {
            String tablename = formValues.getAsString("tablename");
            if (StringUtils.isNotBlank(tablename)) {
                return getForTableEvent(syncone, tablename, getEventForModulo(formType));
            } else {
                return new ArrayList<>();
            }
        }
    }

    /**
     * Selects videos sharing any bit with event; requesting 12 (section | registry) keeps a video
     * whose event is 4 and one whose event is 8.
     */
    public static List<VideoInApp> filterByEvent(List<VideoInApp> videos, int event) {
        List<VideoInApp> list = new ArrayList<>();

        for (VideoInApp video : videos) {
            if ((video.event & event) != 0) {
                list.add(video);
            }
        }

        return list;
    }

    /**
     * Types 2, 4 and 8 all map to the registry section, and any type not listed maps to plain
     * EVENT_SECTION.
     */
    public static int getEventForModulo(int formType) {
        switch (formType) {
            case 1: return EVENT_SECTION_DASHBOARD;
            case 2:
            case 4:
            case 8: return EVENT_SECTION | EVENT_SECTION_REGISTRY;
            case 3: return EVENT_SECTION | EVENT_SECTION_AGENDA;
            case 5: return EVENT_SECTION | EVENT_SECTION_MAP;
            case 6: return EVENT_SECTION | EVENT_SECTION_GALLERY;
            default: return EVENT_SECTION;
        }
    }

    /**
     * A group of videos that is either table-backed (table set, event 0) or event-backed (table
     * null, event set).
     */
    public static class Collection {

        public final SynconeTable table;
        public final int event;
        public final List<VideoInApp> videos = new ArrayList<>();

        public Collection(@Nullable SynconeTable table) {
            this.table = table;
            this.event = 0;
        }

        public Collection(int event) {
            this.table = null;
            this.event = event;
        }

        /**
         * Private, so only the enclosing class fills a collection.
         */
        private void addVideo(@Nullable VideoInApp video) {
            videos.add(video);
        }

        @NonNull
        public String getLabel(Context context) {
            if (table != null) {
                // Uses the translated table label, falling back to the raw table name when the
                // translation is blank.
                return StringUtils.defaultIfBlank(SynconeTranslations.get().map(context, table.getEtichetta()), table.getNomeTabella());
            } else {
                if (event == EVENT_SECTION_DASHBOARD) {
                    return context.getString(R.string.DASHBOARD);
                } else if (event == EVENT_STARTUP) {
                    return context.getString(R.string.WELCOME);
                } else {
                    return context.getString(R.string.UNTITLED);
                }
            }
        }

    }

}
