/*
 * Feeds NiosMenuItem rows to a ListView, inflating the row layout only when no recycled view is
 * given and caching its child views in a ViewHolder stored as the view's tag. setItems replaces
 * the list, notes whether any item has an icon and triggers a redraw; getView then writes every
 * visual property of the row.
 */
package info.done.nios4.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import info.done.nios4.R;
import info.done.nios4.utils.ui.ViewUtils;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class NiosMenuItemAdapter extends BaseAdapter {
  static class ViewHolder {
    @BindView(R.id.label)
    TextView label;

    @BindView(R.id.tip)
    TextView tip;

    @BindView(R.id.icon)
    ImageView icon;

    @BindView(R.id.arrow)
    View arrow;

    public ViewHolder(View view) {
      ButterKnife.bind(this, view);
    }
  }

  private List<NiosMenuItem> items = null;
  /**
   * When any item has an icon, rows without one keep an invisible icon slot so labels line up;
   * otherwise the slot collapses. Example: if one of three items has an icon, the other two get
   * INVISIBLE; with no icons all three get GONE.
   */
  private boolean itemsHaveIcons = false;
  private final int defaultLabelColor;

  public NiosMenuItemAdapter(Context context) {
    defaultLabelColor = ContextCompat.getColor(context, R.color.text);
  }

  public void setItems(List<NiosMenuItem> items) {
    this.items = items;
    itemsHaveIcons = false;
    for (NiosMenuItem item : items) {
      if (item.iconResource != 0) {
        itemsHaveIcons = true;
        break;
      }
    }
    notifyDataSetChanged();
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    if (convertView == null) {
      convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_nios_menu_item, parent, false);
      convertView.setTag(new ViewHolder(convertView));
    }

    ViewHolder holder = (ViewHolder) convertView.getTag();

    NiosMenuItem item = getItem(position);

    // A label resource takes precedence over the text label.
    if (item.labelResource != 0) {
      holder.label.setText(item.labelResource);
    } else {
      holder.label.setText(item.label);
    }

    // Every property is set on both branches because a recycled view still carries the previous
    // row's style, tint and visibility.
    holder.label.setTypeface(null, item.labelBold ? Typeface.BOLD : Typeface.NORMAL);
    holder.label.setTextColor((item.labelColor != null) ? item.labelColor : defaultLabelColor);

    if (StringUtils.isNotBlank(item.tip)) {
      holder.tip.setText(item.tip);
      ViewUtils.setVisibility(holder.tip, true);
    } else {
      ViewUtils.setVisibility(holder.tip, false);
    }

    if (item.iconResource != 0) {
      holder.icon.setImageResource(item.iconResource);
      if (item.iconTintColor != null) {
        holder.icon.setColorFilter(item.iconTintColor);
      } else {
        holder.icon.clearColorFilter();
      }
      holder.icon.setVisibility(View.VISIBLE);
    } else {
      holder.icon.setVisibility(itemsHaveIcons ? View.INVISIBLE : View.GONE);
    }

    ViewUtils.setVisibility(holder.arrow, item.subMenuGetter != null || item.arrow);

    return convertView;
  }

  @Override
  public int getCount() {
    return items == null ? 0 : items.size();
  }

  @Override
  public NiosMenuItem getItem(int position) {
    return items == null ? null : items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // NiosMenuItem does not override hashCode, so the id follows object identity.
    return getItem(position).hashCode();
  }
}
