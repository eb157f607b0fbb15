/*
 * Static helpers for reminder records in the so_notifications table. Time values are tids
 * converted through Calendar. tidAdd shifts one calendar field, and tidAnticipate, tidRepeat and
 * tidSnooze map a small code to a field and offset, returning the tid unchanged for unknown codes.
 * The other methods query the reminders tied to one record by tap and gguidp, refresh their title,
 * description and dates from that record's edited values, or delete them together with the records
 * whose dsp points at them. An auto sync is flagged after each write.
 */
package info.done.nios4.reminders;

import android.content.ContentValues;
import android.content.Context;

import info.done.nios4.R;
import info.done.nios4.espressioni.Operazionale;
import info.done.syncone.Syncone;
import info.done.syncone.SynconeCampo;
import info.done.syncone.SynconeCampoView;
import info.done.syncone.SynconeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public final class ReminderUtils
{
	/**
	 * Goes through Date so the shift follows calendar rules in the default time zone; for example,
	 * adding one MONTH to a 31st lands on the last day of a shorter month.
	 */
	public static long tidAdd(long tid, int field, int delta)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(SynconeUtils.getDateFromTid(tid));
		calendar.add(field,delta);
		return SynconeUtils.getTidFromDate(calendar.getTime());
	}

	public static long tidAnticipate(long tid, int remindertype)
	{
		// Codes 1 to 9 move the tid back 5, 10 or 30 minutes, 1, 2 or 12 hours, or 1, 2 or 7 days;
		// any other code, including 0, leaves field at -1 and the tid as is.
		int field=-1, delta=1;
		switch (remindertype)
		{
			case 1:
				field=Calendar.MINUTE;
				delta=-5;
				break;
			case 2:
				field=Calendar.MINUTE;
				delta=-10;
				break;
			case 3:
				field=Calendar.MINUTE;
				delta=-30;
				break;
			case 4:
				field=Calendar.HOUR_OF_DAY;
				delta=-1;
				break;
			case 5:
				field=Calendar.HOUR_OF_DAY;
				delta=-2;
				break;
			case 6:
				field=Calendar.HOUR_OF_DAY;
				delta=-12;
				break;
			case 7:
				field=Calendar.DATE;
				delta=-1;
				break;
			case 8:
				field=Calendar.DATE;
				delta=-2;
				break;
			case 9:
				field=Calendar.DATE;
				delta=-7;
				break;
		}

		return field!=-1 ? tidAdd(tid,field,delta) : tid;
	}

	public static long tidRepeat(long tid, int repeat)
	{
		// Codes 1 to 8 step forward 1 day, 7 days, 1 month, or 1 to 5 years; any other code
		// returns tid unchanged.
		int field=-1, delta=1;
		switch (repeat)
		{
			case 1:
				field=Calendar.DATE;
				delta=1;
				break;
			case 2:
				field=Calendar.DATE;
				delta=7;
				break;
			case 3:
				field=Calendar.MONTH;
				delta=1;
				break;
			case 4:
				field=Calendar.YEAR;
				delta=1;
				break;
			case 5:
				field=Calendar.YEAR;
				delta=2;
				break;
			case 6:
				field=Calendar.YEAR;
				delta=3;
				break;
			case 7:
				field=Calendar.YEAR;
				delta=4;
				break;
			case 8:
				field=Calendar.YEAR;
				delta=5;
				break;
		}

		return field!=-1 ? tidAdd(tid,field,delta) : tid;
	}

	public static long tidSnooze(int remindertype)
	{
		// Snoozes from the current moment, turned into a tid.
		return tidSnooze(SynconeUtils.getTidFromDate(new Date()),remindertype);
	}

	public static long tidSnooze(long tid, int index)
	{
		// Indexes 0 to 8 use the same offsets as tidAnticipate codes 1 to 9, but forward: 5, 10 or
		// 30 minutes, 1, 2 or 12 hours, 1, 2 or 7 days.
		int field=-1, delta=1;
		switch (index)
		{
			case 0:
				field=Calendar.MINUTE;
				delta=5;
				break;
			case 1:
				field=Calendar.MINUTE;
				delta=10;
				break;
			case 2:
				field=Calendar.MINUTE;
				delta=30;
				break;
			case 3:
				field=Calendar.HOUR_OF_DAY;
				delta=1;
				break;
			case 4:
				field=Calendar.HOUR_OF_DAY;
				delta=2;
				break;
			case 5:
				field=Calendar.HOUR_OF_DAY;
				delta=12;
				break;
			case 6:
				field=Calendar.DATE;
				delta=1;
				break;
			case 7:
				field=Calendar.DATE;
				delta=2;
				break;
			case 8:
				field=Calendar.DATE;
				delta=7;
				break;
		}

		return field!=-1 ? tidAdd(tid,field,delta) : tid;
	}

	/**
	 * get a value indicating whether the user can edit or kill the passed record of "so_notifications"
	 *
	 * @param syncone connected {@link Syncone}
	 * @param cv the record to check
	 * @return false if user cannot edit or kill {@code cv}
	 */
	public static boolean isEditable(Syncone syncone, ContentValues cv)
	{
		String dsc=cv.getAsString("dsc");
		boolean easy=syncone.getContext().getResources().getBoolean(R.bool.config_easy_version)
			, adminAccess=syncone.hasAdminSettings();

		// The easy build never allows edits. Otherwise an admin may edit, and so may anyone when
		// dsc is blank, or the user whose id, written as a decimal string, equals dsc.
		return !easy && (adminAccess || StringUtils.isBlank(dsc) || StringUtils.equals(dsc,String.valueOf(syncone.getUserInfo().getAsInteger("id"))));
	}

	public static List<ContentValues> getRemindersFor(Syncone syncone, String editableTap, String entryGgkey)
	{
		return getRemindersFor(syncone,editableTap,entryGgkey,null);
	}

	public static List<ContentValues> getRemindersFor(Syncone syncone, String editableTap, String entryGgkey, String where) {
		// Extra criteria are wrapped in parentheses so their own OR terms stay inside the tap and
		// gguidp filter; only two bind arguments are passed, so where must carry no placeholders.
		String finalWhere="tap = ? AND gguidp = ?";
		if (StringUtils.isNotBlank(where))
			finalWhere+=" AND ("+where+")";
		
		return syncone.modelForTable("so_notifications",null,null,finalWhere,new String[]{editableTap,entryGgkey});
	}

	/**
	 * aggiorna i promemoria relativi ad una singola scheda
	 *
	 * @param context context
	 * @param syncone connected {@link Syncone}
	 * @param editableGguid la tavola della scheda aggiornata
	 * @param entryGgkey il record della scheda aggiornata
	 * @param valori mappa dei valori aggiornati della scheda
	 * @return true se la scheda è stata modificata
	 */
	public static boolean updateRemindersFor(Context context, Syncone syncone, String editableGguid, String entryGgkey, Map<String, SynconeCampo> valori)
	{
		// With no linked reminders nothing is evaluated or written and the result is false.
		List<ContentValues> cvsRemindersEntryOriginario=getRemindersFor(syncone,editableGguid,entryGgkey);
		if (cvsRemindersEntryOriginario.isEmpty())
			return false;

		ContentValues cvRecord=SynconeUtils.recordToContentValues(valori.values());
		// Identity-based, so each reminder object is written once even when several checks change
		// it, and later puts on an added object do not disturb the set's hashing.
		Set<ContentValues> cvsRemindersEntryAggiornati=Collections.newSetFromMap(new IdentityHashMap<ContentValues, Boolean>());
		for (ContentValues cvReminderEntryOriginario: cvsRemindersEntryOriginario)
		{
			// controlla se è cambiato il titolo del promemoria
			String espressioneTitolo=cvReminderEntryOriginario.getAsString("ttitle");
			if (StringUtils.isNotBlank(espressioneTitolo))
			{
				// A blank stored title counts as empty, so an expression that evaluates to empty
				// text causes no write.
				String titoloPromemoriaOriginario=StringUtils.defaultIfBlank(cvReminderEntryOriginario.getAsString("notificationtitle"),""),
					titoloPromemoriaAggiornato=Operazionale.stringByReplacingVariableDescription(context,espressioneTitolo,cvRecord,null,null);
				if (!StringUtils.equals(titoloPromemoriaOriginario,titoloPromemoriaAggiornato))
				{
					cvReminderEntryOriginario.put("notificationtitle",titoloPromemoriaAggiornato);
					cvsRemindersEntryAggiornati.add(cvReminderEntryOriginario);
				}
			}

			// controlla se è cambiata la descrizione del promemoria
			String espressioneDescrizione=cvReminderEntryOriginario.getAsString("tdescription");
			if (StringUtils.isNotBlank(espressioneDescrizione))
			{
				String descrizioneReminderEntryOriginario=StringUtils.defaultIfBlank(cvReminderEntryOriginario.getAsString("notificationdescription"),""),
					descrizioneReminderEntryAggiornato=Operazionale.stringByReplacingVariableDescription(context,espressioneDescrizione,cvRecord,null,null);
				if (!StringUtils.equals(descrizioneReminderEntryOriginario,descrizioneReminderEntryAggiornato))
				{
					cvReminderEntryOriginario.put("notificationdescription",descrizioneReminderEntryAggiornato);
					cvsRemindersEntryAggiornati.add(cvReminderEntryOriginario);
				}
			}

			// controlla se è cambiato il campo data-orario attivazione del promemoria
			SynconeCampo campoExpiration=valori.get(Operazionale.nomeCampoInChiaveEspressione(cvReminderEntryOriginario.getAsString("fielddate")));
			if (campoExpiration!=null)
			{
				// A reminder without a noticedate, or an entry value of 0 or less, keeps its
				// dates.
				Long tidExpirationOnReminder=cvReminderEntryOriginario.getAsLong("noticedate");
				long tidExpirationOnEntry=SynconeCampo.objToLong(campoExpiration.getObj());

				// attiva promemoria = valore non nullo e non zero del campo che stabilisce la data di notifica
				if (tidExpirationOnReminder!=null && tidExpirationOnEntry>0)
				{
					// se il campo stabilisce solo la data, depura dal valore dell'entry la parte relativa all'orario
					// preservando quello pre-esistente
					boolean[] mostraData_e_Orario=SynconeCampoView.dateAndTimeMostra(campoExpiration.getJsonStileOrEmpty());
					// The code treats the low six decimal digits of a tid as the time of day. For
					// a date-only field, entry 123456789 and reminder 987654321 give 123000000 +
					// 654321 = 123654321, which keeps the reminder's own time.
					if (mostraData_e_Orario[0] && !mostraData_e_Orario[1])
						tidExpirationOnEntry=(tidExpirationOnEntry/1000000)*1000000+tidExpirationOnReminder%1000000;

					if (tidExpirationOnEntry!=tidExpirationOnReminder)
					{
						cvReminderEntryOriginario.put("noticedate",tidExpirationOnEntry);
						// dateb is recomputed from the new noticedate with the reminder's
						// remindertype offset, so the two stay consistent.
						cvReminderEntryOriginario.put("dateb",tidAnticipate(tidExpirationOnEntry,cvReminderEntryOriginario.getAsInteger("remindertype")));
						cvsRemindersEntryAggiornati.add(cvReminderEntryOriginario);
					}
				}
			}
		}

		if (!cvsRemindersEntryAggiornati.isEmpty())
		{
			// Only flags an auto sync; no sync is started here.
			syncone.updateRecords("so_notifications",new ArrayList<>(cvsRemindersEntryAggiornati));
			syncone.flagAutoSync();
			return true;
		}

		return false;
	}

	public static boolean killRemindersFor(Syncone syncone, String entryTap, String entryGgkey)
	{
		List<ContentValues> cvsPromemoriaDaUccidere=getRemindersFor(syncone,entryTap,entryGgkey);
		if (!cvsPromemoriaDaUccidere.isEmpty())
		{
			// elimina i promemoria associati
			for (ContentValues cvPromemoria : cvsPromemoriaDaUccidere)
				killReminderDuplicates(syncone,cvPromemoria.getAsString("gguid"));
			// Duplicates are removed first, found by each reminder's gguid in their dsp column;
			// the reminders themselves are then killed in one batch.
			syncone.killRecords("so_notifications",cvsPromemoriaDaUccidere);
			syncone.flagAutoSync();
			return true;
		}

		return false;
	}

	public static void killReminderDuplicates(Syncone syncone, String reminderGgkey)
	{
		// Matches records whose dsp equals reminderGgkey; when there are none, nothing is written
		// and no sync is flagged.
		List<ContentValues> cvsSonniDelPromemoria=syncone.modelForTable("so_notifications",null,null,"dsp = ?",new String[]{reminderGgkey});
		if (!cvsSonniDelPromemoria.isEmpty())
		{
			// uccidi i sonni associati al promemoria
			syncone.killRecords("so_notifications",cvsSonniDelPromemoria);
			syncone.flagAutoSync();
		}
	}
}
