/*
 * Shows the list of database templates the user can pick from, and hands the choice to the hosting
 * activity. Templates and groups come either from a "templates" argument or from a
 * "products_template" web request, and are held as JSON arrays. The adapter turns them into rows:
 * each group that has matching templates appears once in place of those templates, templates with
 * no matching group appear directly, and one banner row always comes last. Tapping a template asks
 * for confirmation, and tapping a group passes on only that group's templates. A failed or empty
 * load shows a message and goes back, and if the fragment is not added yet that message waits for
 * onStart.
 */
package info.done.nios4.welcome.database;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.lorenzostanco.utils.Request;
import com.squareup.picasso.Picasso;

import info.done.nios4.App;
import info.done.nios4.R;
import info.done.nios4.master.MasterWS;
import info.done.nios4.purchase.PurchaseCloudActivity;
import info.done.nios4.purchase.PurchaseCloudBaseActivity;
import info.done.nios4.welcome.TransparentFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class CreateDatabaseTemplateWebFragment extends TransparentFragment {
    @BindView(R.id.list)
    ListView list;


    private Unbinder unbinder;

    /**
     * Both arrays start empty, so until data arrives the adapter shows only the banner row.
     */
    private JSONArray groups = new JSONArray();
    private JSONArray templates = new JSONArray();
    private Adapter adapter = null;

    /**
     * Holds a message that could not be shown because the fragment was not attached; onStart shows
     * it and clears it.
     */
    private String pendingMessageAndClose = null;


    public static CreateDatabaseTemplateWebFragment newInstance() {
        return new CreateDatabaseTemplateWebFragment();
    }

    /**
     * The array goes into the Bundle as a string and is parsed again in onAttach.
     */
    public static CreateDatabaseTemplateWebFragment newInstanceWithTemplates(JSONArray templates) {
        CreateDatabaseTemplateWebFragment f = new CreateDatabaseTemplateWebFragment();
        Bundle args = new Bundle();
        args.putString("templates", templates.toString());
        f.setArguments(args);
        return f;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // With templates passed in, no request is made and groups are set to "[]", so the adapter
        // lists the templates flat.
        if ((getArguments() != null) && getArguments().containsKey("templates")) {
            setTemplatesAndGroupsFromJSON(getArguments().getString("templates"), "[]");
        } else {
            MasterWS masterWS = new MasterWS(getContext());
            // Dismissing a web service error dialog closes this screen by going back.
            masterWS.addErrorMessageDismissListener((dialog, which) -> {
                if (isAdded() && getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });
            masterWS.addEventListener(new Request.EventListener<JSONObject>() {
                @Override
                public void onSuccess(String requestName, JSONObject response) {
                    // The response can arrive after the fragment has been detached, and is ignored
                    // in that case.
                    if (isAdded() && getActivity() != null) {
                        // A missing "products" or "groups" array becomes "[]"; no products leads
                        // to the NO_TEMPLATES_FOUND message.
                        JSONArray productsArray = response.optJSONArray("products");
                        JSONArray groupsArray = response.optJSONArray("groups");
                        setTemplatesAndGroupsFromJSON(
                            productsArray == null ? "[]" : productsArray.toString(),
                            groupsArray != null ? groupsArray.toString() : "[]"
                        );
                    }
                }
            });

                Map<String, String> parameters = new HashMap<>();
                parameters.put("client_ord_id", "mobile");
                masterWS.request("products_template", parameters);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_create_database_template_web, container, false);
        unbinder = ButterKnife.bind(this, view);

        adapter = new Adapter();
        list.setAdapter(adapter);
        // The row's content decides the action: a template asks for confirmation, a group opens
        // its subset, and a null item is the trailing banner, which opens the configured URL.
        list.setOnItemClickListener((adapterView, view1, i, l) -> {
            if (isAdded()) {
                JSONObject item = adapter.getItem(i);
                // Only items with a "code" key count as templates; any other non-null item is
                // treated as a group.
                boolean isTemplate = (item != null) && isTemplate(item);
                boolean isGroup = (item != null) && !isTemplate;
                if (isTemplate) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage(R.string.CREATE_DATABASE_WEB_CONFIRM);
                    builder.setPositiveButton(R.string.OK, (dialogInterface, j) -> selectTemplate(item));
                    builder.setNegativeButton(R.string.CANCEL, null);
                    builder.show();
                } else if (isGroup) {
                    selectTemplatesGroup(item);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.config_templates_banner_url))));
                }
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // A load failure that happened while detached is shown here instead of sending the
        // analytics screen.
        if (pendingMessageAndClose != null) {
            showMessageAndClose(pendingMessageAndClose);
        } else if (getActivity() != null) {
            // Analytics
            ((App) getActivity().getApplication()).analyticsSendScreen("Crea database: scelta template web");
        }
    }

    /**
     * The templates are parsed first, so if parsing the groups fails, templates is already
     * replaced; either way the catch shows the message and closes the screen. For example,
     * templatesJSON "[]" parses but has length 0, so NO_TEMPLATES_FOUND is thrown.
     */
    private void setTemplatesAndGroupsFromJSON(String templatesJSON, String groupsJSON) {
        try {
            templates = new JSONArray(templatesJSON);
            groups = new JSONArray(groupsJSON);
            if (templates.length() == 0)
                throw new Exception(getString(R.string.NO_TEMPLATES_FOUND));

            // When this runs from onAttach before onCreateView, the adapter is still null; its
            // constructor builds the rows from these arrays later.
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            showMessageAndClose(e.getMessage());
        }
    }

    /**
     * CreateDatabaseActivity receives "sync_json", "name" and "seed"; PurchaseCloudActivity
     * receives "seed" and "name"; any other host gets nothing.
     */
    private void selectTemplate(JSONObject item) {
        FragmentActivity activity = requireActivity();
        if (activity instanceof CreateDatabaseActivity) {
            String jsonFile = item.optString("sync_json");
            ((CreateDatabaseActivity) activity).choseTemplate(jsonFile, item.optString("name"), item.optString("seed"));
        } else if (activity instanceof PurchaseCloudActivity) {
            ((PurchaseCloudBaseActivity) activity).choseTemplateWeb(item.optString("seed"), item.optString("name"));
        }
    }

    /**
     * Keeps the templates whose "group" equals the group's "id", both defaulting to 0. For
     * example, group id 3 picks every template with "group": 3 and keeps their order.
     */
    private void selectTemplatesGroup(JSONObject group) {
        JSONArray filteredTemplates = new JSONArray();
        for (int i = 0; i < templates.length(); i++) {
            JSONObject item = templates.optJSONObject(i);
            if ((item != null) && (item.optInt("group", 0) == group.optInt("id", 0))) {
                filteredTemplates.put(item);
            }
        }

        FragmentActivity activity = requireActivity();
        if (activity instanceof CreateDatabaseActivity) {
            ((CreateDatabaseActivity) activity).selectTemplateWeb(filteredTemplates);
        } else if (activity instanceof PurchaseCloudActivity) {
            ((PurchaseCloudBaseActivity) activity).choseTemplateWeb(filteredTemplates);
        }
    }

    /**
     * Only the latest message is kept while detached; showing it clears the pending value so
     * onStart does not show it twice.
     */
    private void showMessageAndClose(String message) {
        if (isAdded() && getActivity() != null) {
            pendingMessageAndClose = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(message);
            builder.setPositiveButton(R.string.OK, (dialogInterface, i) -> {
                if (isAdded() && getActivity() != null) {
                    getActivity().onBackPressed();
                }
            });
            builder.show();
        } else {
            pendingMessageAndClose = message;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound list field after the view is gone.
        unbinder.unbind();
    }


    /**
     * A "code" key is the only mark that separates templates from groups.
     */
    private static boolean isTemplate(JSONObject item) {
        return item.has("code");
    }

    /**
     * Rows are the entries of items plus one extra trailing position for the banner.
     */
    private class Adapter extends BaseAdapter {
        private static final int TYPE_TEMPLATE = 0;
        private static final int TYPE_GROUP = 1;
        private static final int TYPE_BANNER = 2;

        /**
         * Rebuilt from templates and groups on every notifyDataSetChanged call.
         */
        private List<JSONObject> items = new ArrayList<>();

        Adapter() {
            // Builds the rows from data that may already have been loaded before the view existed.
            notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View convertView, ViewGroup parent) {
            View view = convertView;
            JSONObject item = getItem(i);
            boolean isTemplate = (item != null) && isTemplate(item);
            boolean isGroup = (item != null) && !isTemplate;

            // A recycled view is reused as is; the ListView passes one of the same view type,
            // because getItemViewType uses the same test.
            if (view == null) {
                if (isTemplate) {
                    view = getLayoutInflater().inflate(R.layout.item_create_database_template_web, parent, false);
                } else if (isGroup) {
                    view = getLayoutInflater().inflate(R.layout.item_create_database_template_group_web, parent, false);
                } else {
                    view = getLayoutInflater().inflate(R.layout.item_create_database_template_banner, parent, false);
                }
            }

            // The banner row binds no data.
            if (isTemplate || isGroup) {
                ((TextView) view.findViewById(R.id.name)).setText(item.optString("name"));
                ((TextView) view.findViewById(R.id.description)).setText(item.optString(isTemplate ? "short_description" : "description"));

                if (isTemplate) {
                    // The author line appears only when "authored" is true, and otherwise is
                    // hidden so a recycled view does not keep it.
                    if (item.optBoolean("authored", false)) {
                        view.findViewById(R.id.author).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.author)).setText(getString(R.string.CREATE_DATABASE_WEB_AUTHOR_BY, item.optString("author", "")));
                    } else {
                        view.findViewById(R.id.author).setVisibility(View.GONE);
                    }
                }

                // Immagine
                String image = item.optString("cover_image");
                // The image URL is the uploads base URL plus "cover_image", drawn over the item's
                // "color" (black by default); a blank image hides the whole wrapper.
                if (StringUtils.isNotBlank(image)) {
                    ImageView imageView = view.findViewById(R.id.image);
                    imageView.setBackgroundColor(Color.parseColor(item.optString("color", "#000000")));
                    Picasso.get().load(getString(R.string.config_uploads_url) + image).fit().centerInside().into(imageView);
                    view.findViewById(R.id.image_wrapper).setVisibility(View.VISIBLE);
                } else {
                    view.findViewById(R.id.image_wrapper).setVisibility(View.GONE);
                }

                // Pulsante "altre info"
                if (isTemplate) {
                    // The listener is set on every bind, so a recycled view opens the current
                    // item's "client_description".
                    view.findViewById(R.id.description_more).setOnClickListener(v -> {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage(item.optString("client_description"));
                        builder.setPositiveButton(R.string.CLOSE, null);
                        builder.show();
                    });
                }
            }

            return view;
        }

        @Override
        public void notifyDataSetChanged() {
            items.clear();

            // With no groups, every template object is listed in order and non-object entries are
            // skipped.
            if (groups.length() == 0) {
                for (int i = 0; i < templates.length(); i++) {
                    JSONObject item = templates.optJSONObject(i);
                    if (item != null)
                        items.add(item);
                }
            } else {
                // Each group row is inserted where its first template appears, and later templates
                // of that group add nothing. For example, templates A(group 1), B(group 2),
                // C(group 1) with groups [id 1] give the rows: group 1, B, banner.
                Set<Integer> groupsAdded = new HashSet<>();
                for (int i = 0; i < templates.length(); i++) {
                    JSONObject item = templates.optJSONObject(i);
                    if (item == null)
                        continue;
                    int itemGroup = item.optInt("group", 0);

                    boolean added = false;
                    for (int j = 0; j < groups.length(); j++) {
                        JSONObject group = groups.optJSONObject(j);
                        if ((group != null) && (group.optInt("id", 0) == itemGroup)) {
                            if (!groupsAdded.contains(itemGroup)) {
                                items.add(group);
                                groupsAdded.add(itemGroup);
                            }
                            added = true;
                            break;
                        }
                    }
                    // A template whose group id matches no group object stays visible as its own
                    // row.
                    if (!added) {
                        items.add(item);
                    }
                }
            }

            // Called after items is rebuilt, so the ListView reads the new counts and rows.
            super.notifyDataSetChanged();
        }

        @Override
        public int getViewTypeCount() {
            // Template, group and banner, matching the three TYPE constants.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            JSONObject item = getItem(position);
            if (item == null)
                return TYPE_BANNER;
            return isTemplate(item) ? TYPE_TEMPLATE : TYPE_GROUP;
        }

        @Override
        public int getCount() {
            // The extra position is the banner row, so the count is 1 even with no data.
            return items.size() + 1;
        }

        @Override
        public JSONObject getItem(int position) {
            // Returns null for the banner position, which callers use to recognize the banner.
            return position < items.size() ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }
}
