/*
 * Builds a single-choice list, shows it as an alert dialog or as a bottom sheet, and reports the
 * picked item or a cancel to a Listener. The constructors fill a list of Choice items from
 * resource IDs or plain labels, and the chainable setters store the header texts. show or
 * showAsBottomSheet then inflate the layout through createView, which binds the views and applies
 * that stored state, so title, subtitle, message and a custom adapter must be set before showing.
 * After that, only setChoices changes what the visible list shows. A row click reports the item
 * and then closes the dialog.
 */
package info.done.nios4.utils.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import info.done.nios4.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class PopupSelector
{
  private Context                     context  = null;
  /**
   * Bound by ButterKnife inside createView and null until a view has been created; setChoices uses
   * listView being non-null as its sign that the list is on screen.
   */
  @BindView(R.id.titleView)    TextView titleView;
  @BindView(R.id.subtitleView) TextView subtitleView;
  @BindView(R.id.message)      TextView messageView;
  @BindView(R.id.listView)     ListView         listView;

  private String title = null;
  private String subtitle = null;
  private String message = null;
  /**
   * Backs the default adapter and is used to map a clicked row position back to a Choice.
   */
  private List<Choice> choices = new ArrayList<>();
  private Listener listener = null;
  private Dialog dialog = null;
  /**
   * When null, createView builds an ArrayAdapter over choices that renders each row with
   * Choice.toString.
   */
  private BaseAdapter adapter = null;
  private View view = null;

  /// Callbacks listener
  public static abstract class Listener
  {
    /**
     * Receives the clicked Choice and its row index; choice is null when the index is past the end
     * of choices, for example with a custom adapter that has more rows.
     */
    public abstract void onSelected(Choice choice, int position);
    /**
     * Optional hook, run when the dialog is cancelled; picking an item closes through dismiss and
     * does not call it.
     */
    public void onCancel() {}
  }


  /// A popup selection item
  public static class Choice
  {
    /**
     * resID stays 0 for label-based choices, and code stays null when no code is given.
     */
    public int    resID = 0;
    public String label = null;
    public String code  = null;

    public Choice(Context context, int resID)
    {
      this.resID = resID;
      this.label = context.getString(resID);
    }

    public Choice(Context context, int resID, String code)
    {
      this(context, resID);
      this.code = code;
    }

    public Choice(String label)
    {
      this.label = label;
    }

    public Choice(String label, String code)
    {
      this(label);
      this.code = code;
    }

    /**
     * ArrayAdapter shows this text for each row.
     */
    @Override
    public String toString()
    {
      return label;
    }
  }


  public PopupSelector(Context context, Listener listener)
  {
    this.context  = context;
    this.listener = listener;
  }


  /*! Constructor
   *  \param resIDs   Message resource IDs of the items
   *  \param listener Callback listener
   */
  public PopupSelector(int[] resIDs, Listener listener)
  {
    this.listener = listener;
  }


  /*! Constructor
   *  \param context  Android application context
   *  \param resIDs   Message resource IDs of the items
   *  \param listener Callback listener
   */
  public PopupSelector(Context context, int[] resIDs, Listener listener)
  {
    this(context, resIDs, new String[] {}, listener);
  }


  /*! Constructor
   *  \param context  Android application context
   *  \param resIDs   Message resource IDs of the items
   *  \param codes    Code for each item
   *  \param listener Callback listener
   */
  public PopupSelector(Context context, int[] resIDs, String[] codes, Listener listener)
  {
    this(context, listener);
    // codes may be shorter than resIDs: 3 IDs with codes {"a"} give the codes "a", null, null.
    for (int i = 0; i < resIDs.length; ++i) {
      choices.add(new Choice(context, resIDs[i], i < codes.length ? codes[i] : null));
    }
  }


  /*! Constructor
   *  \param context  Android application context
   *  \param labels   Text labels of the items
   *  \param listener Callback listener
   */
  public PopupSelector(Context context, String[] labels, Listener listener)
  {
    this(context, labels, new String[] {}, listener);
  }


  /*! Constructor
   *  \param context  Android application context
   *  \param labels   Text labels of the items
   *  \param codes    Code for each item
   *  \param listener Callback listener
   */
  public PopupSelector(Context context, String[] labels, String[] codes, Listener listener)
  {
    this(context, listener);
    // Same pairing as for resource IDs: labels past the end of codes get a null code.
    for (int i = 0; i < labels.length; ++i) {
      choices.add(new Choice(labels[i], i < codes.length ? codes[i] : null));
    }
  }


  /**
   * Chainable; the value only reaches the screen when show or showAsBottomSheet creates the view.
   */
  public PopupSelector setTitle(String title)
  {
    this.title = title;
    return this;
  }


  /**
   * Resolves the string through context, so this needs a constructor that took a Context.
   */
  public PopupSelector setTitle(int titleResID)
  {
    return setTitle(context.getString(titleResID));
  }


  public PopupSelector setSubtitle(String subtitle)
  {
    this.subtitle = subtitle;
    return this;
  }


  public PopupSelector setSubtitle(int subtitleResID)
  {
    return setSubtitle(context.getString(subtitleResID));
  }


  public PopupSelector setMessage(String message)
  {
    this.message = message;
    return this;
  }


  public PopupSelector setMessage(int messageResID)
  {
    return setMessage(context.getString(messageResID));
  }

  /*! Change the list of choices (if already displayed)
   * \param choices New choices list
   */
  public void setChoices(List<Choice> choices)
  {
    // Replaces the reference, so later clicks map positions into the new list.
    this.choices = choices;

    // Update the list if displayed
    if (listView != null) {
      // Without a custom adapter, a new ArrayAdapter is built over the new list; otherwise the
      // adapter already on the list view is told to redraw.
      if (adapter == null) {
        listView.setAdapter(new ArrayAdapter<Choice>(context, R.layout.item_popup_selector, R.id.text, choices));
      } else {
        ((BaseAdapter)listView.getAdapter()).notifyDataSetChanged();
      }
    }
  }


  public List<Choice> getChoices()
  {
    return choices;
  }


  /*! Set a custom list adapter to display the choices
   *  \param adapter Adapter to set
   */
  public void setCustomAdapter(BaseAdapter adapter)
  {
    this.adapter = adapter;
  }


  /// Display the selector as a popup dialog
  public void show()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    // Each call inflates and binds a new view, so the bound fields refer to the latest dialog.
    view = createView();
    builder.setView(view);
    builder.setCancelable(true);
    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (listener != null) {
          listener.onCancel();
        }
      }
    });
    dialog = builder.show();
  }


  public void showAsBottomSheet()
  {
    // The bottom sheet is built directly, with the same cancel forwarding as show.
    dialog   = new BottomSheetDialog(context);
    view     = createView();
    dialog.setContentView(view);
    dialog.setCancelable(true);
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        if (listener != null) {
          listener.onCancel();
        }
      }
    });
    dialog.show();
    // The window size is set after show(): width from a dimension resource, full height.
    Window window = dialog.getWindow();
    if (window != null) {
      window.setLayout(context.getResources().getDimensionPixelSize(R.dimen.bottom_sheet_size),
                       ViewGroup.LayoutParams.MATCH_PARENT);
    }
  }


  public Dialog getDialog()
  {
    return dialog;
  }


  public View getView()
  {
    return view;
  }


  /**
   * Does nothing if no dialog has been shown yet; an IllegalArgumentException thrown by dismiss is
   * ignored.
   */
  public void dismiss()
  {
    try {
      if (dialog != null) {
        dialog.dismiss();
      }
    }
    catch (IllegalArgumentException exception)
    {
    }
  }


  private View createView()
  {
    View view = LayoutInflater.from(context).inflate(R.layout.dialog_popup_selector, null);
    // Binds the annotated fields to this view; the lines below need them bound.
    ButterKnife.bind(this, view);

    titleView.setText(title);
    // Blank or null texts hide their views, so empty header rows take no space.
    titleView.setVisibility(StringUtils.isBlank(title) ? View.GONE : View.VISIBLE);

    subtitleView.setText(subtitle);
    subtitleView.setVisibility(StringUtils.isBlank(subtitle) ? View.GONE : View.VISIBLE);

    messageView.setText(message);
    messageView.setVisibility(StringUtils.isBlank(message) ? View.GONE : View.VISIBLE);

    listView.setAdapter(adapter == null ? new ArrayAdapter<Choice>(context, R.layout.item_popup_selector, R.id.text, choices) : adapter);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (listener != null) {
          // The listener is told before the dialog closes.
          listener.onSelected(position < choices.size() ? choices.get(position) : null, position);
        }
        dismiss();
      }
    });

    return view;
  }

}
