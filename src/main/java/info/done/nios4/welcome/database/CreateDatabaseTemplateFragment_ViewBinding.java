/*
 * Connects the template step's template_web and template_browse views to the fragment's
 * templateWeb and templateBrowse through debounced click listeners. No view is stored in a
 * fragment field. unbind removes both listeners, and a second call throws because target is
 * already null.
 */
package info.done.nios4.welcome.database;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import info.done.nios4.R;

public class CreateDatabaseTemplateFragment_ViewBinding implements Unbinder {
  private CreateDatabaseTemplateFragment target;

  private View viewTemplateWeb;

  private View viewTemplateBrowse;

  public CreateDatabaseTemplateFragment_ViewBinding(final CreateDatabaseTemplateFragment target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.template_web, "method 'templateWeb'");
    viewTemplateWeb = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.templateWeb();
      }
    });
    view = Utils.findRequiredView(source, R.id.template_browse, "method 'templateBrowse'");
    viewTemplateBrowse = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.templateBrowse();
      }
    });
  }

  @Override
  public void unbind() {
    CreateDatabaseTemplateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    viewTemplateWeb.setOnClickListener(null);
    viewTemplateWeb = null;
    viewTemplateBrowse.setOnClickListener(null);
    viewTemplateBrowse = null;
  }
}
