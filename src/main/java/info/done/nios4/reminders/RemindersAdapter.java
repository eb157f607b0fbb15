/*
 * List adapter that shows so_notifications reminders grouped by day, with one header row per group
 * followed by that group's reminders. loadReminders queries the current user's reminders that are
 * not deleted, archived or duplicates, optionally limited to past or future ones. It buckets them
 * by the day part of noticedate. getCount, getItem and getView then address the flattened run of
 * headers and reminder rows. A header row yields the group's day tid and a reminder row its
 * ContentValues, and that type also picks the view type.
 */
package info.done.nios4.reminders;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import info.done.nios4.R;
import info.done.nios4.master.Database;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeUtils;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.ListOrderedMap;

public class RemindersAdapter extends BaseAdapter
{
	protected static class ReminderGroup
	{
		public long tidDay=0; // impostato a 0 se è il gruppo "senza data stabilita"
		public List<ContentValues> reminders=new ArrayList<>();
	}

	public enum Filter
	{
		ALL,
		PAST,
		FUTURE
	}

	protected List<ReminderGroup> remindersGroups=new ArrayList<>();

	private final LayoutInflater inflater;
	private DateFormat giornoFormatter;
	private final boolean easy;

	public RemindersAdapter(LayoutInflater inflater)
	{
		this.inflater=inflater;

		Context context=inflater.getContext();
		giornoFormatter=SynconeCampoView.dateAndTimeFormatForMode(SynconeCampoView.CampoMode.SHORT,true,false);
		easy=context.getResources().getBoolean(R.bool.config_easy_version);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup root)
	{
		switch (getItemViewType(position))
		{
			case VIEW_TYPE_GRUPPO:
				// getItem boxes the header's day as a Long; the cast unboxes it for getViewGruppo.
				return getViewGruppo((Long)getItem(position),convertView,root);

			case VIEW_TYPE_REMINDER:
				return getViewReminder((ContentValues)getItem(position),convertView,root);
		}
		return null;
	}

	private final int VIEW_TYPE_REMINDER=0
		,VIEW_TYPE_GRUPPO=1
		;
	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return (getItem(position) instanceof ContentValues) ? VIEW_TYPE_REMINDER : VIEW_TYPE_GRUPPO;
	}

	@Override
	public boolean isEnabled(int position)
	{
		// Headers are never clickable, and in the easy build no row is.
		return !easy && getItem(position) instanceof ContentValues;
	}

	public View getViewReminder(ContentValues cvReminder, View vSonno, ViewGroup root)
	{
		if (vSonno==null)
			vSonno=inflater.inflate(R.layout.item_reminder,root,false);

		((TextView)vSonno.findViewById(R.id.title)).setText(cvReminder.getAsString("notificationtitle"));
		((TextView)vSonno.findViewById(R.id.description)).setText(cvReminder.getAsString("notificationdescription"));

		return vSonno;
	}

	public View getViewGruppo(long tidGiorno, View vGiorno, ViewGroup root)
	{
		if (vGiorno==null)
			vGiorno=inflater.inflate(R.layout.item_reminder_group,root,false);

		// Day 0 is the group of reminders without a noticedate, so its header shows no text.
		if (tidGiorno==0)
			vGiorno.findViewById(R.id.text).setVisibility(View.GONE);
		else
		{
			Date data=SynconeUtils.getDateFromTid(tidGiorno);
			vGiorno.findViewById(R.id.text).setVisibility(View.VISIBLE);
			((TextView)vGiorno.findViewById(R.id.text)).setText(giornoFormatter.format(data));
		}
		return vGiorno;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public Object getItem(int position)
	{
		// Walks the groups in order, counting each header and then its reminders. With groups of 3
		// and 1 reminders, positions 0 and 4 are headers, 1 to 3 and 5 are reminders, and 6 or
		// more gives null. Each lookup is linear in the row count.
		int _position=0;
		for (ReminderGroup reminderGroup : remindersGroups)
		{
			if (_position==position)
				return reminderGroup.tidDay;
			_position++;

			for (ContentValues cvSonno : reminderGroup.reminders)
			{
				if (_position==position)
					return cvSonno;
				_position++;
			}
		}

		return null;
	}

	@Override
	public int getCount()
	{
		// Matches getItem's layout: one header per group plus its reminders.
		int count=0;
		for (ReminderGroup reminderGroup : remindersGroups)
			count+=1+reminderGroup.reminders.size();
		return count;
	}

	public void loadReminders(Context context, Database database, Filter filter)
	{
		remindersGroups.clear();

		Map<Long,ReminderGroup> reminderGroupMap=new HashMap<>();

		if (database!=null)
		{
			Syncone syncone=database.syncone(context);
			// Records whether this call opened the database, so it closes only what it opened and
			// leaves an already open connection open.
			boolean databaseWasOpened=syncone.openDatabase();

			// ordinati per data
			ListOrderedMap<String, Boolean> orderBy=new ListOrderedMap<>();
			orderBy.put("noticedate",false);

			// only reminders that aren't duplicates of another one
			String where="dsp = ''";

			// not marked as deleted and not archived
			where+=" AND eli = 0 AND arc < 9000";

			// only reminders addressed to the current user
			List<String> whereArgsList=new ArrayList<>();
			where+=" AND ('|' || uta || '|') LIKE ?"; whereArgsList.add("%|"+syncone.getUserInfo().getAsInteger("id")+"|%");

			// The uta test wraps the stored list in pipes so ids match whole: uta 12|3 becomes
			// |12|3|, which matches %|3|% but not %|1|%. PAST and FUTURE both include a reminder
			// due exactly at tidNow.
			if (filter!=Filter.ALL)
			{
				// calculate TID from current timestamp
				long tidNow=SynconeUtils.getTidFromDate(new Date());

				where+=" AND noticedate";
				switch (filter)
				{
					case PAST:
						where+=" <= ? ";
						break;

					case FUTURE:
						where+=" >= ?";
						break;
				}
				whereArgsList.add(String.valueOf(tidNow));
			}

			for (ContentValues cvSonno : syncone.modelForTable("so_notifications",null,orderBy,where,whereArgsList.toArray(new String[0])))
			{
				Long tidData=cvSonno.getAsLong(("noticedate"));
				// Dropping the low six digits keys each reminder by its day; a null noticedate
				// goes to group 0. Groups are appended when first seen, so they follow the query's
				// noticedate order.
				long kalid=tidData!=null ? (tidData/1000000)*1000000 : 0;
				if (!reminderGroupMap.containsKey(kalid))
				{
					ReminderGroup gruppoPromemoria=new ReminderGroup();
					gruppoPromemoria.tidDay=kalid;
					remindersGroups.add(gruppoPromemoria);
					reminderGroupMap.put(kalid,gruppoPromemoria);
				}
				reminderGroupMap.get(kalid).reminders.add(cvSonno);
			}

			if (databaseWasOpened)
				syncone.closeDatabase();
		}

		// Also runs when database is null, so the list shows empty.
		notifyDataSetChanged();
	}

	public void clearReminders()
	{
		remindersGroups.clear();
		notifyDataSetChanged();
	}
}
