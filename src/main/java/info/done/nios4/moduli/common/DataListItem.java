/*
 * Builds the display data for one list row from a database record. Title, subtitle and value come
 * from substituting the record's fields into expressions read from a JSON parameter, translated
 * first when allowed; the label and image reference are read straight from named fields. Records
 * in field-map form are converted to ContentValues so every constructor ends in the same one.
 * Image loading resolves the image field to a local file. When the file is missing and the
 * database is not local, it asks the file manager to download it with this item as the callback,
 * and the view's tag plus a weak reference link the result back to the view. TitleInfo decides
 * whether the computed title is real text or a placeholder.
 */
package info.done.nios4.moduli.common;

import android.content.ContentValues;
import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.nios4.master.Database;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeFileManager;
import info.done.syncone.SynconeTranslations;
import info.done.syncone.SynconeUtils;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.CharUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class DataListItem implements Serializable, SynconeFileManager.FileCallback
{
	public final String gguid;
	public final String titleExpression;
	public final TitleInfo title;
	public final String subtitle;
	public final String value;
	public final String etichetta;
	public final String immagine;
	private final String immagineField;
	/**
	 * By default a needed download requests the thumbnail rather than the full image.
	 */
	private boolean immagineThumb = true;
	/**
	 * Transient and weak: the reference isn't serialized with the item, and it doesn't keep a view
	 * alive while a download is pending.
	 */
	private transient WeakReference<ImageView> immagineInto = null;
	public final String tablename;


	// costruttore
	public DataListItem(Context ctx, String campoGruppo, ContentValues ref, JSONObject param, Map<String,Map<String,Object>> gerarchia,
		String etichettaField, String immagineField)
	{
		this(ctx,campoGruppo,ref,param,gerarchia,etichettaField,immagineField,null);
	}

	// costruttore
	public DataListItem(Context ctx, String campoGruppo, ContentValues ref, JSONObject param, Map<String,Map<String,Object>> gerarchia,
		String etichettaField, String immagineField, Set<String> hiddenFields)
	{
		this(ctx,campoGruppo,ref,param,gerarchia,etichettaField,immagineField,hiddenFields,true);
	}

	// costruttore
	public DataListItem(Context ctx, String campoGruppo, ContentValues ref, JSONObject param, Map<String,Map<String,Object>> gerarchia,
		String etichettaField, String immagineField, Set<String> hiddenFields, boolean allowTranslations)
	{
		tablename = campoGruppo;
		gguid = ref.getAsString("gguid");
		this.immagineField = immagineField;
		// A null param gives a null expression; when translations are allowed, the raw expression
		// is mapped before variables are substituted.
		titleExpression = param==null ?null :allowTranslations ?SynconeTranslations.get().map(ctx,param.optString("title")) :param.optString("title");
		title = new TitleInfo(ctx,Operazionale.stringByReplacingVariableDescription(ctx,titleExpression,ref,null,gerarchia,false,allowTranslations),titleExpression,hiddenFields);
		// Subtitle and value follow the same translate-then-substitute path as the title, then
		// StringUtils.trim, which leaves null as null.
		subtitle = StringUtils.trim(Operazionale.stringByReplacingVariableDescription(ctx,param==null ?"" :allowTranslations ?SynconeTranslations.get().map(ctx,param.optString("subtitle")) :param.optString("subtitle"),ref,null,gerarchia,false,allowTranslations));
		value = StringUtils.trim(Operazionale.stringByReplacingVariableDescription(ctx,param==null ?"" :allowTranslations ?SynconeTranslations.get().map(ctx,param.optString("value")) :param.optString("value"),ref,null,gerarchia,false,allowTranslations));
		// A blank field name means no label; a named field can still give null if the record lacks
		// that column, and hasEtichetta then reports false.
		etichetta = StringUtils.isBlank(etichettaField) ?null :ref.getAsString(etichettaField);
		immagine = !StringUtils.isBlank(immagineField) ?ref.getAsString(immagineField) :null;
	}

	// costruttore da synconeRecord
	public DataListItem(Context ctx, String campoGruppo, Map<String,SynconeCampo> record, JSONObject param, Map<String,Map<String,Object>> gerarchia, String etichettaField, String immagineField)
	{
		this(ctx,campoGruppo,record,param,gerarchia,etichettaField,immagineField,null);
	}

	// costruttore da synconeRecord
	public DataListItem(Context ctx, String campoGruppo, Map<String,SynconeCampo> record, JSONObject param, Map<String,Map<String,Object>> gerarchia, String etichettaField, String immagineField, Set<String> hiddenFields)
	{
		this(ctx,campoGruppo,record,param,gerarchia,etichettaField,immagineField,hiddenFields,true);
	}

	// costruttore da synconeRecord
	public DataListItem(Context ctx, String campoGruppo, Map<String,SynconeCampo> record, JSONObject param, Map<String,Map<String,Object>> gerarchia, String etichettaField, String immagineField, Set<String> hiddenFields, boolean allowTranslations)
	{
		// Converts the record's field values to ContentValues and reuses the main constructor.
		this(ctx,campoGruppo,SynconeUtils.recordToContentValues(record.values()),param,gerarchia,etichettaField,immagineField,hiddenFields,allowTranslations);
	}

	// boolean etichetta
	public boolean hasEtichetta()
	{
		return etichetta!=null;
	}

	// boolean immagine
	public boolean hasImmagine()
	{
		return immagine!=null;
	}

	// use thumbnail when downloading the image
	public void setImmagineUseThumb(boolean useThumb)
	{
		immagineThumb = useThumb;
	}

	// load image
	public void loadImmagine(Context ctx, Database db, SynconeFileManager fm, ImageView into)
	{
		// Loading a null file cancels and clears whatever the recycled view was showing. Resetting
		// the tag and the weak reference stops a pending download from an earlier bind from
		// drawing here.
		Picasso.get().load((File)null).into(into);
		into.setTag(null);
		immagineInto = null;
		SynconeCampo c = new SynconeCampo(tablename,immagineField,2,immagine,null,null);
		File f = fm.getFileForCampo(c);
		// A null file means no path could be resolved, and the view stays empty.
		if (f!=null)
		{
			if (f.exists())
			{
				loadAndFitImmagine(ctx,f,into);
			}
			else if (db!=null && !db.local)
			{
				// The tag is set before the request so the callback can check that the view still
				// shows this item.
				into.setTag(this);
				immagineInto = new WeakReference<>(into);
				fm.getFileForCampo(ctx,c,immagineThumb,new WeakReference<>(this));
			}
		}
	}

	@Override
	public void onFileManagerFile(File file)
	{
		ImageView into;

		into = immagineInto!=null ?immagineInto.get() :null;
		// The image is drawn only if the view is still alive and still tagged with this item; a
		// view rebound to another row in the meantime is skipped.
		if (into!=null && into.getTag()==this) loadAndFitImmagine(into.getContext(),file,into);
	}

	/**
	 * Progress and errors are ignored, so a failed download leaves the view as cleared above.
	 */
	@Override
	public void onFileManagerDownloadProgress(int current, int total)
	{

	}

	@Override
	public void onFileManagerError(Exception error)
	{

	}

	// load image
	private static void loadAndFitImmagine(Context ctx, File f, ImageView into)
	{
		ImageView.ScaleType scale;

		scale = into.getScaleType();
		var cr = Picasso.get().load(f).fit();
		// The view's scale type is mirrored: CENTER_CROP crops, and every other type centers
		// inside; fit() sizes the image to the view's measured bounds.
		if (scale==ImageView.ScaleType.CENTER_CROP) cr.centerCrop(); else cr.centerInside();
		cr.into(into);
	}

	/**
	 * Holds the title text plus two flags: one marks placeholder text, the other says whether the
	 * expression itself may be shown.
	 */
	public static class TitleInfo implements Serializable
	{
		private final String text;
		private final boolean isPlaceholder;
		private final boolean showTitleExpression;

		public TitleInfo(Context ctx, String text, String expression)
		{
			this(ctx, text, expression, null);
		}

		public TitleInfo(Context ctx, String text, String expression, Set<String> hiddenFields)
		{
			boolean noLetters = true;

			// check if expression contains letters or digits
			if (expression!=null) for (int i = 0;i<expression.length();i++)
			{
				char c = expression.charAt(i);
				// A null expression, or one made only of spaces and punctuation such as " - ",
				// never sets the flag, so it gets the untitled placeholder without the expression.
				if (Character.isAlphabetic(c) || CharUtils.isAsciiNumeric(c)) { noLetters = false; break; }
			}
			if (noLetters)
			{
				this.text = ctx.getString(R.string.UNTITLED_PARAM);
				this.isPlaceholder = true;
				this.showTitleExpression = false;
			}
			else
			{
				// use default title?
				boolean useDefaultTitle = StringUtils.isBlank(text);
				if (!useDefaultTitle)
				{
					var keys = Operazionale.variablesInExpression(expression);
					// An expression with variables is also rendered with no record. If the real
					// title equals that rendering once runs of spaces collapse, e.g. "Name:  "
					// against "Name: ", no field contributed and the placeholder is used.
					if (keys.size()>0)
					{
						// if the title is the same of the default title, we use the default
						var defaultTitle = Operazionale.stringByReplacingVariableDescription(ctx, expression, null, null, null);
						useDefaultTitle = StringUtils.equals(text.replaceAll(" +", " "), defaultTitle.replaceAll(" +", " "));
					}
				}

				// check if at least one hidden field is present in expressions
				boolean hasHiddenFields = false;
				// Runs only for a placeholder title with a non-empty hiddenFields set. It picks
				// UNTITLED_PERMISSIONS over UNTITLED_VALUE when a referenced field is hidden.
				if (hiddenFields!=null && hiddenFields.size()>0) if (useDefaultTitle)
				{
					for (var varName : Operazionale.variablesInExpression(expression))
					{
						String fieldName = Operazionale.nomeCampoInChiaveEspressione(varName);
						if (StringUtils.isNotBlank(fieldName) && hiddenFields.contains(fieldName))
						{
							hasHiddenFields = true;
							break;
						}
					}
				}

				// titolo da mostrare
				if (useDefaultTitle)
				{
					// A placeholder here may show its expression, and its text says permissions
					// when a hidden field was referenced.
					this.text = ctx.getString(hasHiddenFields ?R.string.UNTITLED_PERMISSIONS :R.string.UNTITLED_VALUE);
					this.isPlaceholder = true;
					this.showTitleExpression = true;
				}
				else
				{
					this.text = text;
					this.isPlaceholder = false;
					this.showTitleExpression = false;
				}
			}
		}

		public String getText()
		{
			// The text is stored as given and trimmed on every read.
			return StringUtils.trim(text);
		}

		public boolean isPlaceholder()
		{
			return isPlaceholder;
		}

		public boolean canShowTitleExpression()
		{
			return showTitleExpression;
		}
	}
}
