/*
 * Stores the app's recognition history in a local SQLite database, along with the extra info items
 * attached to each history entry, bookmarks, notices, settings and daily page-view counts, and
 * rebuilds item objects from those rows. Each method that touches the database opens the shared
 * static connection through initDBConnector, runs its queries, and on its normal path closes both
 * database and helper through releaseDBConnector. Several methods call other methods of this class
 * partway through (findTVUTData, findBookmarkData, deleteAddInfo, modifySizeofAddInfo), and each
 * nested call opens and closes the shared connection on its own. Rows are linked by history_key:
 * one recog_history row can own many ADD_INFO and BOOKMARK rows, whose type column holds the code
 * 0, 1 or 2 for url, sns or lbs items. clearDatabase holds the table schemas that the reading
 * methods expect.
 */
package kr.co.branetor.tvut.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.talsara.util.DataBaseTableConnect;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import kr.co.branetor.tvut.item.HistoryItem;
import kr.co.branetor.tvut.item.NoticeItem;
import kr.co.branetor.tvut.item.TVUTData;
import kr.co.branetor.tvut.item.TVUTData.TVUTLBS;
import kr.co.branetor.tvut.item.TVUTData.TVUTSNS;
import kr.co.branetor.tvut.item.TVUTData.TVUTUrl;
import kr.co.branetor.tvut.item.TVUTInfoData;
import kr.co.branetor.tvut.item.TVUTInfoItem;
import kr.co.branetor.tvut.item.TVUTPageViewData;

public class TVUTDatabaseManager {
	private final static String TAG = TVUTDatabaseManager.class.getSimpleName();

	/**
	 * Static and shared by every instance. initDBConnector creates it lazily from mCtx, and
	 * releaseDBConnector closes it and sets it back to null, so a fresh helper is built on each
	 * connection cycle.
	 */
	private static DataBaseTableConnect mDBHelper;
	/**
	 * Database handle returned by the helper's getWritableDatabase. It is replaced on each
	 * initDBConnector call and closed by releaseDBConnector, so it is only usable between those
	 * two calls.
	 */
	private static SQLiteDatabase mDb;

	/**
	 * Static, so each new instance's constructor replaces the context that the helper is built
	 * from, for all instances.
	 */
	private static Context mCtx = null;

	/**
	 * Per-instance cache filled by loadDatabase or loadBookmarkDatabase and handed out by
	 * getTVUTDataList. Whichever load ran last decides what it holds.
	 */
	private ArrayList<TVUTData> tvutDataList;
	
	/**
	 * Stored setting values. A setting row counts as on only when its value equals USE; NOT_USE
	 * and any other value read as off.
	 */
	private static final String USE = "use";
	private static final String NOT_USE = "notUse";
	/**
	 * Keys of rows in the SETTING table, which has no key constraint. Each key is kept to one row
	 * by the select-then-update-or-insert pattern in the setters.
	 */
	private static final String USE_CELLULAR_DATA = "cellular";
	private static final String USE_PUSH = "push";
	private static final String TODAY_POPUP_SHOW_KEY = "today_popup_show";
	
	/**
	 * Genres for which registAddInfo trims ADD_INFO. Rows with any other genre are never trimmed.
	 */
	private static final String GENRE_DRAMA = "drama";
	private static final String GENRE_ENT = "ent";
	private static final String GENRE_OTHER = "other";
	private static final String GENRE_RADIO = "radio";
	private static final String GENRE_SISA = "sisa";

	/**
	 * Per-genre cap used by modifySizeofAddInfo. The lbs rows and the non-lbs rows of one genre
	 * are each cut back to this many, lowest info_key first.
	 */
	private static final int MAXIMUM_SIZE = 20;

	/**
	 * Only stores the context. No database work happens until a method calls initDBConnector.
	 */
	public TVUTDatabaseManager(Context context) {
		mCtx = context;
	}

	// load all recog_history data in database.
	public void loadDatabase() {
		// Fills tvutDataList with one TVUTData per recog_history row, each built by findTVUTData
		// together with its ADD_INFO items.
		Log.d(TAG, "[TVUTDatabaseManager][loadDatabase]");
		initDBConnector();

		// The list object is reused on later loads, so a caller still holding the list from
		// getTVUTDataList sees it refilled in place.
		if (tvutDataList == null)
			tvutDataList = new ArrayList<TVUTData>();

		else
			tvutDataList.clear();

		// There is no ORDER BY, so rows come back in whatever order SQLite returns them; the loop
		// below walks them from the last one back.
		Cursor cur = mDb.rawQuery("select  history_key from recog_history ;", null);
		// Starting at the last row and stepping back leaves the list in reverse query order: keys
		// returned as 1, 2, 3 give a list holding the data for 3, 2, 1. On an empty table
		// moveToLast fails, totalCnt is 0 and the loop body never runs.
		cur.moveToLast();

		int totalCnt = cur.getCount();
		int intHistoryKey = 0;

		for (int i = 1; i <= totalCnt; i++) {
			intHistoryKey = cur.getInt(cur.getColumnIndex("history_key"));
			// findTVUTData opens and releases the shared connection itself on every call. It
			// returns null, which is added as is, when its lookup throws outside its per-field
			// guards.
			tvutDataList.add(findTVUTData(intHistoryKey));
			cur.moveToPrevious();
		}
		cur.close();
		releaseDBConnector();
	}

	// insert into database, recog_history table
	public long registHistory(TVUTData tvutData) {
		// Writes one recognition result into recog_history and returns the new row id, or -1 when
		// SQLiteDatabase.insert fails.
		Log.d(TAG, "[TVUTDatabaseManager][registHistory]");
		long result = -1;
		initDBConnector();
		ContentValues values = new ContentValues();

		// Columns are put only when the field is non-null or positive, so unset fields stay NULL
		// in the row; a duration, spot or date of zero is treated as unset.
		if (tvutData.programId != null) {
			values.put("program_id", tvutData.programId);
		}

		if (tvutData.programTitle != null) {
			values.put("title", tvutData.programTitle);
		}

		if (tvutData.programGenre != null) {
			values.put("genre", tvutData.programGenre);
		}

		if (0 < tvutData.programDuration) {
			values.put("duration", tvutData.programDuration);
		}

		if (0 < tvutData.programRecogSpot) {
			values.put("recog_spot", tvutData.programRecogSpot);
		}

		if (tvutData.programHomePage != null) {
			values.put("homepage", tvutData.programHomePage);
		}

		if (tvutData.programHashTag != null) {
			values.put("hash_tag", tvutData.programHashTag);
		}

		if (tvutData.programRecogForm != null) {
			// The row column is recog_from, filled from the programRecogForm field.
			values.put("recog_from", tvutData.programRecogForm);
		}

		if (tvutData.programChannel != null) {
			values.put("channel", tvutData.programChannel);
		}

		if (0 < tvutData.programRecogDate) {
			values.put("recog_date", tvutData.programRecogDate);
		}

		if (tvutData.programMainImage != null) {
			values.put("main_image", tvutData.programMainImage);
		}

		// The returned row id is the new history_key, because that column is the autoincrement
		// primary key; callers use it to link ADD_INFO and BOOKMARK rows.
		result = mDb.insert("recog_history", null, values);
		values.clear();
		releaseDBConnector();
		return result;
	}

	/**
	 * Stores one extra info item of a history entry in ADD_INFO, then trims that genre's rows
	 * through modifySizeofAddInfo. Returns the new info_key, or -1 when the insert fails.
	 */
	public long registAddInfo(TVUTInfoItem tvutInfoItem) {
		Log.d(TAG, "[TVUTDatabaseManager][registAddInfo]");
		long result = -1;
		initDBConnector();
		ContentValues values = new ContentValues();

		// history_key and is_popup are always written, even when zero, unlike the optional columns
		// below.
		values.put("history_key", tvutInfoItem.historyKey);
		values.put("is_popup", tvutInfoItem.isPopup);

		if (tvutInfoItem.infoName != null)
			values.put("name", tvutInfoItem.infoName);

		// The type name is stored as a number code, 0 for url, 1 for sns and 2 for lbs, which is
		// the code findTVUTData switches on. A null or unknown name leaves the column NULL, which
		// modifySizeofAddInfo's type!='2' comparison does not count.
		if (tvutInfoItem.infoType != null && tvutInfoItem.infoType.equals("url"))
			values.put("type", 0);
		else if (tvutInfoItem.infoType != null && tvutInfoItem.infoType.equals("sns"))
			values.put("type", 1);
		else if (tvutInfoItem.infoType != null && tvutInfoItem.infoType.equals("lbs"))
			values.put("type", 2);

		String genre;
		// A missing genre is stored as the other genre, so the row still falls into one of the
		// trimmed groups below.
		if (tvutInfoItem.programGenre != null) {
			genre = tvutInfoItem.programGenre;
			values.put("genre", tvutInfoItem.programGenre);
		}
		else{
			genre = "other";
			values.put("genre", "other");
		}

		if (tvutInfoItem.popupJsonString != null)
			values.put("popup_json", tvutInfoItem.popupJsonString);

		// info_id is written only when positive, so an id of zero stays NULL here, while
		// saveBookmark always writes it.
		if (0 < tvutInfoItem.infoId)
			values.put("info_id", tvutInfoItem.infoId);

		if (tvutInfoItem.infoUrl != null)
			values.put("url", tvutInfoItem.infoUrl);

		if (tvutInfoItem.infoImgUrl != null)
			values.put("image_name", tvutInfoItem.infoImgUrl);

		if (tvutInfoItem.infoJsonString != null)
			values.put("lbs_json", tvutInfoItem.infoJsonString);

		// The connection is released before trimming because modifySizeofAddInfo opens its own.
		result = mDb.insert("ADD_INFO", null, values);
		values.clear();
		releaseDBConnector();

		// Only the five known genres are trimmed; a row whose genre is outside these five is
		// stored without any cap.
		if(genre.equals(GENRE_DRAMA)) 
			modifySizeofAddInfo(GENRE_DRAMA, tvutInfoItem.infoType);
		else if(genre.equals(GENRE_ENT))
			modifySizeofAddInfo(GENRE_ENT, tvutInfoItem.infoType);
		else if(genre.equals(GENRE_OTHER))
			modifySizeofAddInfo(GENRE_OTHER, tvutInfoItem.infoType);
		else if(genre.equals(GENRE_RADIO))
			modifySizeofAddInfo(GENRE_RADIO, tvutInfoItem.infoType);
		else if(genre.equals(GENRE_SISA))
			modifySizeofAddInfo(GENRE_SISA, tvutInfoItem.infoType);

		return result;
	}

	/**
	 * Returns the cached list itself, not a copy. It is null until a load has run and is changed
	 * in place by the next loadDatabase or loadBookmarkDatabase.
	 */
	public ArrayList<TVUTData> getTVUTDataList() {
		if (tvutDataList != null) {
			return tvutDataList;
		} else {
			return null;
		}
	}

	/**
	 * Builds a TVUTData from one recog_history row plus all ADD_INFO rows with the same
	 * history_key. Each column read has its own try, so a missing row or column leaves that field
	 * at its default and only logs a warning. Null is returned only when something outside those
	 * guards throws.
	 */
	public TVUTData findTVUTData(int historyKey) {
		Log.d(TAG, "[TVUTDatabaseManager][findTVUTData]");
		initDBConnector();
		TVUTData result = null;
		try {
			// The key is quoted as text, but it still matches the INTEGER key column, because
			// SQLite applies the column's numeric affinity to the literal before comparing.
			Cursor cur = mDb.rawQuery("select * from recog_history where history_key='" + historyKey + "';", null);
			// If no row matches, moveToFirst returns false and each getter below throws. Those
			// throws are caught one by one, so a TVUTData with default fields is still returned.
			cur.moveToFirst();
			result = new TVUTData();

			try {
				result.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programTitle = cur.getString(cur.getColumnIndex("title"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programId = cur.getString(cur.getColumnIndex("program_id"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programHomePage = cur.getString(cur.getColumnIndex("homepage"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programChannel = cur.getString(cur.getColumnIndex("channel"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programDuration = cur.getInt(cur.getColumnIndex("duration"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programGenre = cur.getString(cur.getColumnIndex("genre"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programHashTag = cur.getString(cur.getColumnIndex("hash_tag"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programRecogForm = cur.getString(cur.getColumnIndex("recog_from"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programRecogSpot = cur.getInt(cur.getColumnIndex("recog_spot"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programRecogDate = cur.getLong(cur.getColumnIndex("recog_date"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programMainImage = cur.getString(cur.getColumnIndex("main_image"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			cur.close();
			// This query uses result.historyKey, the value just read, so when the history row was
			// missing it runs with whatever default that field holds.
			cur = mDb.rawQuery("select * from ADD_INFO where history_key='" + result.historyKey + "';", null);
			cur.moveToFirst();

			int totalCnt = cur.getCount();

			// The popup JSON is taken from the first ADD_INFO row only; popup_json of later rows
			// is not read.
			if (0 < totalCnt) {
				try {
					result.popupJsonString = cur.getString(cur.getColumnIndex("popup_json"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
			}

			// Walks forward from the first row. The type code picks which item object is built; a
			// row with any other code builds nothing, but the cursor still advances.
			for (int i = 1; i <= totalCnt; i++) {
				int type = cur.getInt(cur.getColumnIndex("type"));

				// Code 0 builds a url item from the columns that registAddInfo wrote.
				if (0 == type) {
					TVUTUrl url = new TVUTUrl();

					try {
						url.urlKey = cur.getInt(cur.getColumnIndex("info_key"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						url.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						url.id = cur.getInt(cur.getColumnIndex("info_id"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						url.popupname = cur.getString(cur.getColumnIndex("name"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						url.isPOPUP = cur.getInt(cur.getColumnIndex("is_popup"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						url.url = cur.getString(cur.getColumnIndex("url"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					result.addUrlData(url);

				} else if (1 == type) {
					// Code 1 builds an sns item, which carries image_name instead of url.
					TVUTSNS sns = new TVUTSNS();

					try {
						sns.snsKey = cur.getInt(cur.getColumnIndex("info_key"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						sns.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						sns.id = cur.getInt(cur.getColumnIndex("info_id"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						sns.popupname = cur.getString(cur.getColumnIndex("name"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						sns.isPOPUP = cur.getInt(cur.getColumnIndex("is_popup"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						sns.imageName = cur.getString(cur.getColumnIndex("image_name"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					result.addSNSData(sns);
				} else if (2 == type) {
					// Code 2 builds an lbs item, whose payload is the lbs_json text.
					TVUTLBS lbs = new TVUTLBS();
					try {
						lbs.locationKey = cur.getInt(cur.getColumnIndex("info_key"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						lbs.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						lbs.id = cur.getInt(cur.getColumnIndex("info_id"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						lbs.popupname = cur.getString(cur.getColumnIndex("name"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						lbs.isPOPUP = cur.getInt(cur.getColumnIndex("is_popup"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						lbs.jsonString = cur.getString(cur.getColumnIndex("lbs_json"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					result.addLBSData(lbs);
				}
				cur.moveToNext();
			}
			cur.close();

		} catch (Exception e) {
			// Any failure outside the per-field guards ends the lookup with null; the finally
			// block still releases the connection.
			Log.e(TAG, e.getMessage());
			return null;
		} finally {
			releaseDBConnector();
		}

		return result;
	}

	/**
	 * Fills tvutDataList like loadDatabase, but findBookmarkData builds each entry from BOOKMARK
	 * rows instead of ADD_INFO rows. A history with no bookmarks still gets an entry, with no
	 * bookmark items added.
	 */
	public void loadBookmarkDatabase() {
		Log.d(TAG, "[TVUTDatabaseManager][loadBookmarkDatabase]");
		initDBConnector();

		if (tvutDataList == null)
			tvutDataList = new ArrayList<TVUTData>();

		else
			tvutDataList.clear();

		Cursor cur = mDb.rawQuery("select  history_key from recog_history ;", null);
		// Same reverse walk as loadDatabase, so entries come out in reverse query order.
		cur.moveToLast();

		int totalCnt = cur.getCount();
		int intHistoryKey = 0;

		for (int i = 1; i <= totalCnt; i++) {
			intHistoryKey = cur.getInt(cur.getColumnIndex("history_key"));
			tvutDataList.add(findBookmarkData(intHistoryKey));
			cur.moveToPrevious();
		}
		cur.close();

		releaseDBConnector();
	}

	/**
	 * Flattens bookmarks into one HistoryItem per BOOKMARK row. Each item carries its parent
	 * history row's title, channel, hash tag, homepage, main image and date. Histories without
	 * bookmarks add nothing, and any exception that escapes a history's inner guards makes the
	 * whole method return null.
	 */
	public ArrayList<HistoryItem> loadBookmarkItems() {
		Log.d(TAG, "[TVUTDatabaseManager][loadBookmarkItems]");
		initDBConnector();
		ArrayList<HistoryItem> tempItems = new ArrayList<HistoryItem>();

		// The outer walk over histories runs from the last returned row back, as in loadDatabase.
		Cursor cur = mDb.rawQuery("select  history_key from recog_history ;", null);
		cur.moveToLast();

		int totalCnt = cur.getCount();
		int intHistoryKey = 0;

		for (int i = 1; i <= totalCnt; i++) {
			intHistoryKey = cur.getInt(cur.getColumnIndex("history_key"));

			long infoKey;
			// popupJsonString starts as null and keeps the last value read, but it is passed to an
			// item only when that row's read succeeds.
			String title, url, imageUrl, hashTag, channel, popupJsonString = null;
			int type;
			long bookmarkDate;
			try {
				// infoKey holds the history key here, not an ADD_INFO or BOOKMARK key.
				infoKey = intHistoryKey;
				Cursor cur1 = mDb.rawQuery("select * from recog_history where history_key='" + infoKey + "';", null);
				cur1.moveToFirst();
				Log.e(TAG, "findBookmarkData cur cnt=" + cur1.getCount());
				// A missing history row makes each read below throw. The catch sets the local to
				// null or 0, so the bookmark items are still built with empty program fields.
				try {
					title = cur1.getString(cur1.getColumnIndex("title"));
				} catch (Exception e) {
					title = null;
					Log.w(TAG, e.getMessage());
				}

				try {
					// The homepage column becomes the item's url.
					url = cur1.getString(cur1.getColumnIndex("homepage"));
				} catch (Exception e) {
					url = null;
					Log.w(TAG, e.getMessage());
				}

				try {
					channel = cur1.getString(cur1.getColumnIndex("channel"));
				} catch (Exception e) {
					channel = null;
					Log.w(TAG, e.getMessage());
				}

				try {
					hashTag = cur1.getString(cur1.getColumnIndex("hash_tag"));
				} catch (Exception e) {
					hashTag = null;
					Log.w(TAG, e.getMessage());
				}

				try {
					// The history row's recognition date, not the bookmark's own reg_date, becomes
					// the item's program date.
					bookmarkDate = cur1.getLong(cur1.getColumnIndex("recog_date"));
				} catch (Exception e) {
					bookmarkDate = 0;
					Log.w(TAG, e.getMessage());
				}

				try {
					imageUrl = cur1.getString(cur1.getColumnIndex("main_image"));
				} catch (Exception e) {
					imageUrl = null;
					Log.w(TAG, e.getMessage());
				}
				cur1.close();

				Cursor cur2 = mDb.rawQuery("select * from BOOKMARK where history_key='" + infoKey + "';", null);
				// The bookmarks of one history are also walked from the last returned row back, so
				// bookmark rows A, B, C give items C, B, A.
				cur2.moveToLast();

				int type2Cnt = cur2.getCount();

				for (int j = 1; j <= type2Cnt; j++) {
					HistoryItem tempItem = new HistoryItem();
					// The type code decides which single payload is attached. A row with another
					// code still gives an item that has only the shared program fields and its
					// type.
					type = cur2.getInt(cur2.getColumnIndex("type"));

					tempItem.setProgramTitle(title);
					tempItem.setProgramChannel(channel);
					tempItem.setHashTag(hashTag);
					tempItem.setUrl(url);
					tempItem.setImageUrl(imageUrl);
					tempItem.setProgramRecogDate(bookmarkDate);
					tempItem.setType(type);

					try {
						popupJsonString = cur2.getString(cur2.getColumnIndex("popup_json"));
						tempItem.setPopupJsonString(popupJsonString);
					} catch (Exception e) {
						Log.w(TAG, "This bookmark popup is empty");
					}
					if (0 == type) {
						TVUTUrl tempUrl = new TVUTUrl();
						try {
							tempUrl.urlKey = cur2.getInt(cur2.getColumnIndex("info_key"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						try {
							tempUrl.historyKey = cur2.getInt(cur2.getColumnIndex("history_key"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						try {
							tempUrl.id = cur2.getInt(cur2.getColumnIndex("info_id"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						try {
							tempUrl.popupname = cur2.getString(cur2.getColumnIndex("name"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						try {
							tempUrl.isPOPUP = cur2.getInt(cur2.getColumnIndex("is_popup"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						try {
							tempUrl.url = cur2.getString(cur2.getColumnIndex("url"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						try {
							tempUrl.genre = cur2.getString(cur2.getColumnIndex("genre"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						try {
							// reg_date is the bookmark's own save time, kept on the payload
							// separately from the item's program date.
							tempUrl.bookmarkDate = cur2.getLong(cur2.getColumnIndex("reg_date"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						tempItem.setTvutUrl(tempUrl);
					} else if (1 == type) {
						TVUTSNS tempSNS = new TVUTSNS();
						try {
							tempSNS.snsKey = cur2.getInt(cur2.getColumnIndex("info_key"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempSNS.historyKey = cur2.getInt(cur2.getColumnIndex("history_key"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempSNS.id = cur2.getInt(cur2.getColumnIndex("info_id"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempSNS.popupname = cur2.getString(cur2.getColumnIndex("name"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempSNS.isPOPUP = cur2.getInt(cur2.getColumnIndex("is_popup"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempSNS.imageName = cur2.getString(cur2.getColumnIndex("image_name"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempSNS.genre = cur2.getString(cur2.getColumnIndex("genre"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						try {
							tempSNS.bookmarkDate = cur2.getLong(cur2.getColumnIndex("reg_date"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}
						tempItem.setTvutSNS(tempSNS);
					} else if (2 == type) {
						TVUTLBS tempLBS = new TVUTLBS();
						try {
							tempLBS.locationKey = cur2.getInt(cur2.getColumnIndex("info_key"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempLBS.historyKey = cur2.getInt(cur2.getColumnIndex("history_key"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempLBS.id = cur2.getInt(cur2.getColumnIndex("info_id"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempLBS.popupname = cur2.getString(cur2.getColumnIndex("name"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempLBS.isPOPUP = cur2.getInt(cur2.getColumnIndex("is_popup"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempLBS.jsonString = cur2.getString(cur2.getColumnIndex("lbs_json"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempLBS.genre = cur2.getString(cur2.getColumnIndex("genre"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						try {
							tempLBS.bookmarkDate = cur2.getLong(cur2.getColumnIndex("reg_date"));
						} catch (Exception e) {
							Log.w(TAG, e.getMessage());
						}

						tempItem.setTvutLBS(tempLBS);
					}
					tempItems.add(tempItem);
					cur2.moveToPrevious();
				}
				cur2.close();
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
				// Returning here discards every item gathered so far; the caller gets only null.
				return null;
			}
			cur.moveToPrevious();
		}
		cur.close();
		releaseDBConnector();
		return tempItems;
	}

	/**
	 * Builds a TVUTData from a recog_history row and that history's BOOKMARK rows, giving each
	 * bookmark item a priority. Field reads are guarded one by one as in findTVUTData, and null is
	 * returned only when something outside those guards throws.
	 */
	public TVUTData findBookmarkData(int historyKey) {
		Log.d(TAG, "[TVUTDatabaseManager][findBookmarkData]");
		initDBConnector();

		TVUTData result = null;
		Log.e(TAG, "findBookmarkData historyKey=" + historyKey);

		try {
			Cursor cur = mDb.rawQuery("select * from recog_history where history_key='" + historyKey + "';", null);
			cur.moveToFirst();
			Log.e(TAG, "findBookmarkData cur cnt=" + cur.getCount());
			result = new TVUTData();
			try {
				result.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programTitle = cur.getString(cur.getColumnIndex("title"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programId = cur.getString(cur.getColumnIndex("program_id"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programHomePage = cur.getString(cur.getColumnIndex("homepage"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programChannel = cur.getString(cur.getColumnIndex("channel"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programDuration = cur.getInt(cur.getColumnIndex("duration"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			// Unlike findTVUTData, this method does not copy the history row's genre into
			// programGenre and reads no popup_json.
			try {
				result.programHashTag = cur.getString(cur.getColumnIndex("hash_tag"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programRecogForm = cur.getString(cur.getColumnIndex("recog_from"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programRecogSpot = cur.getInt(cur.getColumnIndex("recog_spot"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programRecogDate = cur.getLong(cur.getColumnIndex("recog_date"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.programMainImage = cur.getString(cur.getColumnIndex("main_image"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			cur.close();
			// Queries by the parameter rather than result.historyKey, so the bookmarks are found
			// even when the history row is missing.
			cur = mDb.rawQuery("select * from BOOKMARK where history_key='" + historyKey + "';", null);
			// Walked from the last row back, so priorities count from the end: with rows A, B, C
			// returned in that order, C gets priority 1, B gets 2 and A gets 3.
			cur.moveToLast();

			int totalCnt = cur.getCount();

			for (int i = 1; i <= totalCnt; i++) {
				int type = cur.getInt(cur.getColumnIndex("type"));
				if (0 == type) {
					TVUTUrl url = new TVUTUrl();

					try {
						url.urlKey = cur.getInt(cur.getColumnIndex("info_key"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}
					try {
						url.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}
					try {
						url.id = cur.getInt(cur.getColumnIndex("info_id"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}
					try {
						url.popupname = cur.getString(cur.getColumnIndex("name"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}
					try {
						url.isPOPUP = cur.getInt(cur.getColumnIndex("is_popup"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}
					try {
						url.url = cur.getString(cur.getColumnIndex("url"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}
					try {
						url.genre = cur.getString(cur.getColumnIndex("genre"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}
					try {
						// i is the 1-based step of the backward walk, so priority follows reverse
						// query order and one sequence is shared across all three item kinds.
						url.priority = i;
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}
					result.addUrlData(url);

				} else if (1 == type) {
					TVUTSNS sns = new TVUTSNS();

					try {
						sns.snsKey = cur.getInt(cur.getColumnIndex("info_key"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						sns.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						sns.id = cur.getInt(cur.getColumnIndex("info_id"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						sns.popupname = cur.getString(cur.getColumnIndex("name"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						sns.isPOPUP = cur.getInt(cur.getColumnIndex("is_popup"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						sns.imageName = cur.getString(cur.getColumnIndex("image_name"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						sns.genre = cur.getString(cur.getColumnIndex("genre"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						sns.priority = i;
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}
					result.addSNSData(sns);
				} else if (2 == type) {
					TVUTLBS lbs = new TVUTLBS();
					try {
						lbs.locationKey = cur.getInt(cur.getColumnIndex("info_key"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						lbs.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						lbs.id = cur.getInt(cur.getColumnIndex("info_id"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						lbs.popupname = cur.getString(cur.getColumnIndex("name"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						lbs.isPOPUP = cur.getInt(cur.getColumnIndex("is_popup"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						lbs.jsonString = cur.getString(cur.getColumnIndex("lbs_json"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						lbs.genre = cur.getString(cur.getColumnIndex("genre"));
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					try {
						lbs.priority = i;
					} catch (Exception e) {
						Log.w(TAG, e.getMessage());
					}

					result.addLBSData(lbs);
				}
				cur.moveToPrevious();
			}
			cur.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}finally{
			releaseDBConnector();
		}
		return result;
	}

	/**
	 * Reads the first ADD_INFO row of a history into a url item, whatever that row's type code is,
	 * and leaves urlKey unset. With no row, every field read throws and is caught, so a TVUTUrl
	 * with default fields is returned rather than null.
	 */
	public TVUTUrl findTVUTUrl(int historyKey) {
		Log.d(TAG, "[TVUTDatabaseManager][findTVUTUrl]");
		initDBConnector();
		TVUTUrl result = null;
		try {
			Cursor cur = mDb.rawQuery("select * from ADD_INFO where history_key='" + historyKey + "';", null);
			cur.moveToFirst();
			result = new TVUTUrl();
			try {
				result.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.id = cur.getInt(cur.getColumnIndex("info_id"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.popupname = cur.getString(cur.getColumnIndex("name"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.isPOPUP = cur.getInt(cur.getColumnIndex("is_popup"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.url = cur.getString(cur.getColumnIndex("url"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}
			cur.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}finally{
			releaseDBConnector();
		}
		return result;
	}

	/**
	 * Same lookup as findTVUTUrl, but it fills an sns item with image_name from the first ADD_INFO
	 * row of the history, regardless of that row's type.
	 */
	public TVUTSNS findTVUTSNS(int historyKey) {
		Log.d(TAG, "[TVUTDatabaseManager][findTVUTSNS]");
		initDBConnector();
		TVUTSNS result = null;

		try {
			Cursor cur = mDb.rawQuery("select * from ADD_INFO where history_key='" + historyKey + "';", null);
			cur.moveToFirst();
			result = new TVUTSNS();

			try {
				result.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.id = cur.getInt(cur.getColumnIndex("info_id"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.popupname = cur.getString(cur.getColumnIndex("name"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.isPOPUP = cur.getInt(cur.getColumnIndex("is_popup"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.imageName = cur.getString(cur.getColumnIndex("image_name"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}
			cur.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}finally{
			releaseDBConnector();
		}
		return result;
	}

	/**
	 * Same lookup as findTVUTUrl, but it fills an lbs item with the lbs_json text from the first
	 * ADD_INFO row of the history, regardless of that row's type.
	 */
	public TVUTLBS findTVUTLBS(int historyKey) {
		Log.d(TAG, "[TVUTDatabaseManager][findTVUTLBS]");
		initDBConnector();

		TVUTLBS result = null;

		try {
			Cursor cur = mDb.rawQuery("select * from ADD_INFO where history_key='" + historyKey + "';", null);
			cur.moveToFirst();
			result = new TVUTLBS();
			try {
				result.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.id = cur.getInt(cur.getColumnIndex("info_id"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.popupname = cur.getString(cur.getColumnIndex("name"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.isPOPUP = cur.getInt(cur.getColumnIndex("is_popup"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				result.jsonString = cur.getString(cur.getColumnIndex("lbs_json"));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}
			cur.close();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			return null;
		}finally{
			releaseDBConnector();
		}
		return result;
	}

	/**
	 * Plain holder for one recog_history row, with one field per column. As a non-static inner
	 * class, it can only be created through an instance of the manager, as findHistory does.
	 */
	public class HistoryData {
		public int historyKey;
		public String programId;
		public String programTitle;
		public String programGenre;
		public int programDuration;
		public int programRecogSpot;
		public String programChannel;
		public String programRecogFrom;
		public String programHomepage;
		public String programHashTag;
		public long programRecogDate;
		public String programMainImage;
	}

	/**
	 * Returns the recog_history row whose history_key equals infoKey as a HistoryData, or null
	 * when no row matches or the query throws. Unlike findTVUTData, it reads no ADD_INFO rows.
	 */
	public HistoryData findHistory(long infoKey) {
		Log.d(TAG, "[TVUTDatabaseManager][findHistory]");
		initDBConnector();

		HistoryData result = null;

		try {
			Cursor cur = mDb.rawQuery("select * from recog_history where history_key='" + infoKey + "';", null);
			cur.moveToFirst();
			if (0 < cur.getCount()) {
				result = new HistoryData();
				try {
					result.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				try {
					result.programId = cur.getString(cur.getColumnIndex("program_id"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				try {
					result.programTitle = cur.getString(cur.getColumnIndex("title"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				try {
					result.programGenre = cur.getString(cur.getColumnIndex("genre"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				try {
					result.programDuration = cur.getInt(cur.getColumnIndex("duration"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				try {
					result.programRecogSpot = cur.getInt(cur.getColumnIndex("recog_spot"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				try {
					result.programChannel = cur.getString(cur.getColumnIndex("channel"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				try {
					result.programRecogFrom = cur.getString(cur.getColumnIndex("recog_from"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				try {
					result.programHomepage = cur.getString(cur.getColumnIndex("homepage"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				try {
					result.programHashTag = cur.getString(cur.getColumnIndex("hash_tag"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				try {
					result.programRecogDate = cur.getLong(cur.getColumnIndex("recog_date"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
				try {
					result.programMainImage = cur.getString(cur.getColumnIndex("main_image"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
			}
			
			// Closing has its own try, so a failure there is printed without losing the filled
			// result.
			try {
				cur.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			releaseDBConnector();
		}

		return result;
	}

	/**
	 * Looks up one ADD_INFO row by its own info_key and adds the owning history's title from a
	 * second query. Returns null when no ADD_INFO row matches; when the history row is gone, title
	 * stays unset.
	 */
	public TVUTInfoData findAddInfo(long infoKey) {
		Log.d(TAG, "[TVUTDatabaseManager][findAddInfo]");
		initDBConnector();

		TVUTInfoData result = null;

		try {
			Cursor cur = mDb.rawQuery("select * from ADD_INFO where info_key='" + infoKey + "';", null);
			cur.moveToFirst();
			if (0 < cur.getCount()) {
				result = new TVUTInfoData();
				try {
					result.infoKey = cur.getInt(cur.getColumnIndex("info_key"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}

				try {
					result.historyKey = cur.getInt(cur.getColumnIndex("history_key"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}

				try {
					result.isPopup = cur.getInt(cur.getColumnIndex("is_popup"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}

				try {
					result.name = cur.getString(cur.getColumnIndex("name"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}

				try {
					// type is read as a string, so the 0, 1 or 2 stored by registAddInfo comes
					// back as "0", "1" or "2". The column is declared VARCHAR, which gives it text
					// affinity in SQLite.
					result.type = cur.getString(cur.getColumnIndex("type"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}

				try {
					result.genre = cur.getString(cur.getColumnIndex("genre"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}

				try {
					result.infoId = cur.getInt(cur.getColumnIndex("info_id"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}

				try {
					result.url = cur.getString(cur.getColumnIndex("url"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}

				try {
					result.imgUrl = cur.getString(cur.getColumnIndex("image_name"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}

				try {
					result.jsonString = cur.getString(cur.getColumnIndex("lbs_json"));
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
			} else {
				// The cursor is closed before the early return, because the finally block only
				// releases the connection.
				cur.close();
				return null;
			}
			
			cur.close();
			Cursor cur1 = mDb.rawQuery("select title from recog_history where history_key='" + result.historyKey + "';", null);
			cur1.moveToFirst();
			if (0 < cur1.getCount()) {
				result.title = cur1.getString(cur1.getColumnIndex("title"));
			}
			cur1.close();
		} catch (Exception e) {
			// A failure after result was built still returns the partly filled result.
			e.printStackTrace();
		} finally {
			releaseDBConnector();
		}
		return result;
	}

	/**
	 * BOOKMARK START
	 */

	public void saveBookmark(TVUTInfoData infoData) throws Exception {
		// Copies an info record, such as one from findAddInfo, into BOOKMARK. The type string is
		// stored as is, so the "0", "1" or "2" code keeps its meaning for findBookmarkData. This
		// overload writes no popup_json.
		Log.d(TAG, "[TVUTDatabaseManager][saveBookmark]");
		initDBConnector();
		ContentValues values = new ContentValues();

		if (infoData == null) {
			throw new Exception("infoData is null");
		} else {
			values.put("history_key", infoData.historyKey);
			values.put("is_popup", infoData.isPopup);

			if (infoData.name != null) {
				values.put("name", infoData.name);
			}

			if (infoData.type != null) {
				values.put("type", infoData.type);
			}

			if (infoData.genre != null) {
				values.put("genre", infoData.genre);
			}

			// info_id is always written, so an id of zero is stored as 0 rather than NULL.
			values.put("info_id", infoData.infoId);

			if (infoData.url != null) {
				values.put("url", infoData.url);
			}

			if (infoData.imgUrl != null) {
				values.put("image_name", infoData.imgUrl);
			}

			if (infoData.jsonString != null) {
				values.put("lbs_json", infoData.jsonString);
			}

			// reg_date is kept only when positive; a zero date leaves the column NULL.
			if (0 < infoData.bookmarkDate) {
				values.put("reg_date", infoData.bookmarkDate);
			}

			mDb.insert("BOOKMARK", null, values);
			values.clear();
		}
		releaseDBConnector();
	}

	/**
	 * Saves an info item straight into BOOKMARK, mapping the url, sns and lbs type names to the
	 * codes "0", "1" and "2" that findBookmarkData switches on; an unknown name leaves type NULL.
	 * Unlike registAddInfo, it does not replace a missing genre with the other genre.
	 */
	public void saveBookmark(TVUTInfoItem infoItem) throws Exception {
		Log.d(TAG, "[TVUTDatabaseManager][saveBookmark]");
		initDBConnector();
		ContentValues values = new ContentValues();
		if (infoItem == null) {
			throw new Exception("infoItem is null");
		} else {
			values.put("history_key", infoItem.historyKey);
			values.put("is_popup", infoItem.isPopup);

			if (infoItem.infoName != null) {
				values.put("name", infoItem.infoName);
			}

			if (infoItem.infoType != null) {
				if (infoItem.infoType.equals("url"))
					values.put("type", "0");
				else if (infoItem.infoType.equals("sns"))
					values.put("type", "1");
				else if (infoItem.infoType.equals("lbs"))
					values.put("type", "2");
			}

			// This overload also keeps the popup JSON, which loadBookmarkItems reads back for each
			// row.
			if (infoItem.popupJsonString != null) {
				values.put("popup_json", infoItem.popupJsonString);
			}

			if (infoItem.programGenre != null) {
				values.put("genre", infoItem.programGenre);
			}

			values.put("info_id", infoItem.infoId);

			if (infoItem.infoUrl != null) {
				values.put("url", infoItem.infoUrl);
			}

			if (infoItem.infoImgUrl != null) {
				values.put("image_name", infoItem.infoImgUrl);
			}

			if (infoItem.infoJsonString != null) {
				values.put("lbs_json", infoItem.infoJsonString);
			}

			if (0 < infoItem.bookmarkDate) {
				values.put("reg_date", infoItem.bookmarkDate);
			}

			mDb.insert("BOOKMARK", null, values);
			values.clear();
		}
		releaseDBConnector();
	}

	/**
	 * Removes only the recog_history row; ADD_INFO and BOOKMARK rows with the same history_key are
	 * left in place. SQL errors are logged, not thrown.
	 */
	public void deleteHistory(int historyKey) {
		Log.d(TAG, "[TVUTDatabaseManager][deleteHistory]");
		initDBConnector();
		try {
			mDb.execSQL("DELETE from  recog_history where history_key='" + historyKey + "';");
		} catch (SQLException e) {
			String message = e.getMessage();
			if (message != null) {
				Log.e(TAG, "Database delete [" + message + "]");
			} else
				e.printStackTrace();
		}

		releaseDBConnector();
	}

	/**
	 * Deletes one ADD_INFO row by its info_key. modifySizeofAddInfo calls it in a loop, and each
	 * call opens and closes the shared connection.
	 */
	public void deleteAddInfo(int infoKey) {
		Log.d(TAG, "[TVUTDatabaseManager][deleteAddInfo]");
		initDBConnector();
		try {
			mDb.execSQL("DELETE from  ADD_INFO where info_key='" + infoKey + "';");
		} catch (SQLException e) {
			String message = e.getMessage();
			if (message != null) {
				Log.e(TAG, "Database delete [" + message + "]");
			} else
				e.printStackTrace();
		}

		releaseDBConnector();
	}

	/**
	 * info_key here is BOOKMARK's own autoincrement key, a number sequence separate from
	 * ADD_INFO's info_key.
	 */
	public void deleteBookmark(int infoKey) {
		Log.d(TAG, "[TVUTDatabaseManager][deleteBookmark]");
		initDBConnector();
		try {
			mDb.execSQL("DELETE from  BOOKMARK where info_key='" + infoKey + "';");
		} catch (SQLException e) {
			String message = e.getMessage();
			if (message != null) {
				Log.e(TAG, "Database delete [" + message + "]");
			} else
				e.printStackTrace();
		}

		releaseDBConnector();
	}

	/**
	 * True only when a SETTING row for USE_CELLULAR_DATA exists and its value equals USE; with no
	 * row yet, the answer is false.
	 */
	public boolean canUseCellularData() {
		Log.d(TAG, "[TVUTDatabaseManager][useCellularData]");
		boolean result = false;

		initDBConnector();

		Cursor c = mDb.rawQuery("select setting_value from SETTING where setting_key='" + USE_CELLULAR_DATA + "';",null);
		c.moveToFirst();

		if (0 < c.getCount()) {
			// Column 0 is setting_value, the only column selected.
			result = USE.equals(c.getString(0));
		}
		c.close();

		releaseDBConnector();

		return result;
	}

	/**
	 * Updates the existing row when one is found and inserts one otherwise, so each key keeps a
	 * single row.
	 */
	public void setUseCellular(boolean yn) {
		Log.d(TAG, "[TVUTDatabaseManager][setUseCellular]");
		initDBConnector();

		String settingValue = yn ? USE : NOT_USE;
		ContentValues values = new ContentValues();
		Cursor c = mDb.rawQuery("select * from SETTING WHERE setting_key='" + USE_CELLULAR_DATA + "';", null);
		c.moveToFirst();

		if (0 < c.getCount()) {
			// The value is wrapped in double quotes. SQLite reads a double-quoted token that names
			// no column as a string literal, so USE or NOT_USE is stored as text.
			mDb.execSQL("update SETTING set setting_value=\"" + settingValue + "\" WHERE setting_key='" + USE_CELLULAR_DATA + "';");
		} else {
			values.put("setting_key", USE_CELLULAR_DATA);
			values.put("setting_value", settingValue);
			mDb.insert("SETTING", null, values);
		}

		c.close();
		releaseDBConnector();
	}

	/**
	 * Same check as canUseCellularData, but for the USE_PUSH key.
	 */
	public boolean canPush() {
		Log.d(TAG, "[TVUTDatabaseManager][usePush]");
		boolean result = false;

		initDBConnector();

		Cursor c = mDb.rawQuery("select setting_value from SETTING where setting_key='" + USE_PUSH + "';", null);
		c.moveToFirst();

		if (0 < c.getCount()) {
			result = USE.equals(c.getString(0));
		}
		c.close();

		releaseDBConnector();

		return result;
	}

	/**
	 * Same update-or-insert as setUseCellular, but for the USE_PUSH key.
	 */
	public void setUsePush(boolean yn) {
		Log.d(TAG, "[TVUTDatabaseManager][setUsePush]");
		initDBConnector();

		String settingValue = yn ? USE : NOT_USE;
		ContentValues values = new ContentValues();
		Cursor c = mDb.rawQuery("select * from SETTING WHERE setting_key='" + USE_PUSH + "';", null);
		c.moveToFirst();

		if (0 < c.getCount()) {
			mDb.execSQL("update SETTING set setting_value=\"" + settingValue + "\" WHERE setting_key='" + USE_PUSH + "';");
		} else {
			values.put("setting_key", USE_PUSH);
			values.put("setting_value", settingValue);
			mDb.insert("SETTING", null, values);
		}

		c.close();
		releaseDBConnector();
	}

	/**
	 * BOOKMARK END
	 */

	/**
	 * NOTICE START
	 */

	public ArrayList<NoticeItem> loadNoticeList() {
		// Returns every NOTICE row in query order. The stored millisecond reg_date is formatted
		// with the same pattern that saveNotice parses, in the device's default time zone.
		Log.d(TAG, "[TVUTDatabaseManager][loadNoticeList]");
		initDBConnector();
		ArrayList<NoticeItem> items = new ArrayList<>();

		NoticeItem item;
		// The S field is milliseconds, so a date written by saveNotice reads back with the same
		// millisecond value.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
		Cursor cur = mDb.rawQuery("select * from NOTICE;", null);
		cur.moveToFirst();

		int totalCnt = cur.getCount();

		for (int i = 0; i < totalCnt; i++) {
			item = new NoticeItem();
			try {
				item.setNo(cur.getInt(cur.getColumnIndex("notice_no")));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				// reg_date holds epoch milliseconds and is turned back into the display string
				// here.
				item.setRegDate(dateFormat.format(new Date(cur.getLong(cur.getColumnIndex("reg_date")))));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				item.setTitle(cur.getString(cur.getColumnIndex("title")));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			try {
				item.setText(cur.getString(cur.getColumnIndex("content")));
			} catch (Exception e) {
				Log.w(TAG, e.getMessage());
			}

			items.add(item);
			cur.moveToNext();
		}
		cur.close();

		releaseDBConnector();
		return items;
	}

	/**
	 * Replaces all stored notices with the given list. NOTICE is dropped and recreated with the
	 * same schema that clearDatabase uses, and then each item is inserted.
	 */
	public void saveNotice(ArrayList<NoticeItem> items) {
		Log.d(TAG, "[TVUTDatabaseManager][saveNotice]");
		initDBConnector();
		ContentValues values = new ContentValues();
		String sql;

		// Dropping first means notices missing from the new list are gone afterwards.
		mDb.execSQL("DROP TABLE IF EXISTS NOTICE");
		sql = "CREATE TABLE NOTICE (";
		sql += " notice_key INTEGER PRiMARY KEY AUTOINCREMENT,";
		sql += "   notice_no INTEGER,";
		sql += "  reg_date INTEGER,";
		sql += "  title NUMERIC,";
		sql += "  content VARCHAR[255]";
		sql += "  );";

		mDb.execSQL(sql);

		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getRegDate() != null) {
				try {
					// A reg_date that does not parse is logged, and this call puts no reg_date.
					values.put("reg_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S").parse(items.get(i).getRegDate()).getTime());
				} catch (Exception e) {
					Log.w(TAG, e.getMessage());
				}
			}

			if (items.get(i).getTitle() != null) {
				values.put("title", items.get(i).getTitle());
			}

			if (items.get(i).getText() != null) {
				values.put("content", items.get(i).getText());
			}

			// notice_no is kept for any value of 0 or more; a negative number marks it as absent.
			if (items.get(i).getNo() > -1) {
				values.put("notice_no", items.get(i).getNo());
			}

			// Each insert gets its own notice_key from the autoincrement column.
			mDb.insert("NOTICE", null, values);
		}

		releaseDBConnector();
	}

	/**
	 * NOTICE END
	 */

	/**
	 * DATABASE OTHER FUNCTION START
	 */
	// all database delete
	public int clearDatabase() {
		// Drops and recreates recog_history, ADD_INFO, BOOKMARK, NOTICE, SETTING and ACCOUNT,
		// erasing all their rows; PAGEVIEW is not touched. Returns 0 on success, and 1 when an
		// SQLException stops the rebuild partway, possibly after some tables were already dropped.
		Log.d(TAG, "[TVUTDatabaseManager][clearDatabase]");
		int result = 0;
		initDBConnector();
		try {
			String sql;

			// All drops run before any create, so a failure during the create steps leaves the
			// tables after it missing.
			mDb.execSQL("DROP TABLE IF EXISTS recog_history");
			mDb.execSQL("DROP TABLE IF EXISTS ADD_INFO");
			mDb.execSQL("DROP TABLE IF EXISTS BOOKMARK");
			mDb.execSQL("DROP TABLE IF EXISTS NOTICE");
			// Dropping SETTING resets the cellular, push and daily popup settings, so their
			// readers answer false until the settings are written again.
			mDb.execSQL("DROP TABLE IF EXISTS SETTING");
			mDb.execSQL("DROP TABLE IF EXISTS ACCOUNT");

			// These column names are the string keys that every reader and writer in this class
			// uses, so a rename has to change both places.
			sql = "CREATE TABLE recog_history (";
			sql += " history_key INTEGER PRiMARY KEY AUTOINCREMENT,";
			sql += "   program_id VARCHAR[255],";
			sql += "  title VARCHAR[255],";
			sql += "  genre VARCHAR[10],";
			sql += "  duration INTEGER,";
			sql += "  recog_spot INTEGER,";
			sql += "  channel VARCHAR[10],";
			sql += "  recog_from VARCHAR[10],";
			sql += "  homepage VARCHAR[255],";
			sql += "  hash_tag VARCHAR[255],";
			sql += "  recog_date INTEGER,";
			sql += "  main_image VARCHAR[255]";
			sql += "  );";
			mDb.execSQL(sql);

			sql = "CREATE TABLE ADD_INFO (";
			// info_key is the autoincrement key that deleteAddInfo, findAddInfo and the trimming
			// order in modifySizeofAddInfo rely on.
			sql += " info_key INTEGER PRiMARY KEY AUTOINCREMENT,";
			sql += "   history_key INTEGER,";
			sql += "  is_popup NUMERIC,";
			sql += "  name VARCHAR[255],";
			// type is declared VARCHAR, which gives it text affinity, so integer codes are stored
			// as text and compare equal to the quoted '2' in modifySizeofAddInfo.
			sql += "  type VARCHAR[10],";
			sql += "  genre VARCHAR[10],";
			sql += "  info_id INTEGER,";
			sql += "  url VARCHAR[255],";
			sql += "  image_name VARCHAR[255],";
			sql += "  lbs_json TEXT,";
			sql += "  popup_json TEXT";
			sql += "  );";
			mDb.execSQL(sql);

			sql = "CREATE TABLE BOOKMARK (";
			sql += " info_key INTEGER PRiMARY KEY AUTOINCREMENT,";
			sql += "   history_key INTEGER,";
			sql += "  is_popup NUMERIC,";
			sql += "  name VARCHAR[255],";
			sql += "  type VARCHAR[10],";
			sql += "  genre VARCHAR[10],";
			sql += "  reg_date INTEGER,";
			sql += "  info_id INTEGER,";
			sql += "  url VARCHAR[255],";
			sql += "  image_name VARCHAR[255],";
			sql += "  lbs_json TEXT,";
			sql += "  popup_json TEXT";
			sql += "  );";
			mDb.execSQL(sql);

			sql = "CREATE TABLE NOTICE (";
			sql += " notice_key INTEGER PRiMARY KEY AUTOINCREMENT,";
			sql += "   notice_no INTEGER,";
			sql += "  reg_date INTEGER,";
			sql += "  title NUMERIC,";
			sql += "  content VARCHAR[255]";
			sql += "  );";
			mDb.execSQL(sql);

			// SETTING has no key constraint; only the setters' check-then-write keeps one row per
			// setting_key.
			sql = "CREATE TABLE SETTING (";
			sql += " setting_key VARCHAR[32],";
			sql += "   setting_value VARCHAR[255]";
			sql += "  );";
			mDb.execSQL(sql);

			sql = "CREATE TABLE ACCOUNT (";
			sql += " account_key INTEGER PRiMARY KEY AUTOINCREMENT,";
			sql += "   account_type INTEGER,";
			sql += "  user_id VARCHAR[255],";
			sql += "  user_name VARCHAR[255],";
			sql += "  profile_img VARCHAR[255],";
			sql += "  is_main NUMERIC";
			sql += "  );";
			mDb.execSQL(sql);
		} catch (SQLException e) {
			String message = e.getMessage();
			if (message != null) {
				Log.e(TAG, "Database update [" + message + "]");
				result = 1;
			} else {
				e.printStackTrace();
				result = 1;
			}
		} finally {
			releaseDBConnector();
		}
		return result;
	}

	/**
	 * Caps ADD_INFO per genre. The category of the new item (lbs, or everything else) is cut back
	 * to MAXIMUM_SIZE rows by deleting the lowest info_key values first, and then the genre's lbs
	 * rows are checked again. For example, 23 non-lbs drama rows after a url insert come back in
	 * info_key order, and the three lowest keys are deleted.
	 */
	private void modifySizeofAddInfo(String genre, String type) {
		Log.d(TAG, "[TVUTDatabaseManager][modifySizeofAddInfo]");
		initDBConnector();

		Cursor cur ;
		if(type != null && type.equals("lbs")) {
			// type='2' matches the lbs code, because the text-affinity column holds that code as
			// text.
			cur = mDb.rawQuery("select  info_key from ADD_INFO where " +
					"genre='" + genre + "' And type='2' order by info_key;", null);
		}
		else {
			// type!='2' gives NULL rather than true for rows whose type is NULL, so those rows are
			// neither counted nor trimmed.
			cur = mDb.rawQuery("select  info_key from ADD_INFO where " +
					"genre='" + genre + "' And type!='2' order by info_key;", null);
		}

		cur.moveToFirst();
		int totalCnt = cur.getCount();
		if (MAXIMUM_SIZE < totalCnt) {
			// Runs totalCnt-MAXIMUM_SIZE times, for example 23 - 20 = 3 deletions, walking forward
			// from the lowest key.
			for (int i = 1; i <= totalCnt-MAXIMUM_SIZE; i++) {
				// Column 0 is info_key, the only column selected.
				deleteAddInfo(cur.getInt(0));
				cur.moveToNext();
			}
		}
		cur.close();

		initDBConnector();	// deleteAddInfo() has closed the shared connection
		// The lbs pass runs every time. After the first pass has already trimmed lbs rows, it
		// finds at most MAXIMUM_SIZE of them and deletes nothing.
		Cursor cur1 = mDb.rawQuery("select  info_key from ADD_INFO where " +
				"genre='" + genre + "' And type='2' order by info_key;", null);

		cur1.moveToFirst();
		int totalCntLBS = cur1.getCount();
		if (MAXIMUM_SIZE < totalCntLBS) {
			for (int i = 1; i <= totalCntLBS-MAXIMUM_SIZE; i++) {
				deleteAddInfo(cur1.getInt(0));
				cur1.moveToNext();
			}
		}
		cur1.close();

		releaseDBConnector();
	}

	/**
	 * Returns one integer column's values across a whole table, in query order. The table and
	 * column names are pasted into the SQL text, so they must name an existing table and column.
	 */
	private ArrayList<Integer> searchIntegerColumn(String tableName, String columnName) {
		initDBConnector();
		ArrayList<Integer> result = new ArrayList<Integer>();
		Cursor cur = mDb.rawQuery("select  " + columnName + " from " + tableName + " ;", null);
		cur.moveToFirst();

		int totalCnt = cur.getCount();

		for (int i = 1; i <= totalCnt; i++) {
			// getInt(0) reads the single selected column.
			result.add(cur.getInt(0));
			cur.moveToNext();
		}
		cur.close();

		releaseDBConnector();
		return result;
	}

	/**
	 * Adds one view to the count stored for the given date string, creating the row with a count
	 * of 1 on the first view of that date; a stored count of 4 becomes 5. The date is bound as a
	 * query argument, and synchronized stops two calls on the same instance from interleaving
	 * their read and write.
	 */
	public synchronized void addPageView(String date) {
		Log.d(TAG, "[TVUTDatabaseManager][addPageView]");
		initDBConnector();
		ContentValues values = new ContentValues();

		Cursor cur = mDb.rawQuery("select * from PAGEVIEW where (pv_date=?) ;", new String[] { date });
		cur.moveToFirst();

		if (0 < cur.getCount()) {
			int dbCount = cur.getInt(cur.getColumnIndex("pv_count"));
			int newCount = dbCount + 1;
			mDb.execSQL("UPDATE PAGEVIEW SET pv_count=" + newCount + " where (pv_date=?) ;", new Object[] { date });

		} else {
			values.put("pv_date", date);
			values.put("pv_count", 1);
			mDb.insert("PAGEVIEW", null, values);
			values.clear();
		}
		cur.close();
		releaseDBConnector();
	}

	/**
	 * Returns one TVUTPageViewData per PAGEVIEW row, in query order, built from the row's count
	 * and date.
	 */
	public synchronized ArrayList<TVUTPageViewData> getPageView() {
		Log.d(TAG, "[TVUTDatabaseManager][getPageView]");
		initDBConnector();
		ArrayList<TVUTPageViewData> result = new ArrayList<TVUTPageViewData>();

		Cursor cur = mDb.rawQuery("select * from PAGEVIEW;", null);
		cur.moveToFirst();

		int totalCnt = cur.getCount();
		String date;
		int count;
		TVUTPageViewData tempData;

		for (int i = 0; i < totalCnt; i++) {
			date = cur.getString(cur.getColumnIndex("pv_date"));
			count = cur.getInt(cur.getColumnIndex("pv_count"));
			tempData = new TVUTPageViewData(count, date);
			result.add(tempData);
			cur.moveToNext();
		}
		cur.close();

		releaseDBConnector();
		return result;
	}

	/**
	 * Subtracts reported counts from the stored ones; for example, a stored 10 minus a reported 7
	 * leaves 3. Entries in datas whose date has no stored row are ignored, and stored dates with
	 * no matching entry keep their count.
	 */
	public synchronized void updatePageView(ArrayList<TVUTPageViewData> datas) {
		Log.d(TAG, "[TVUTDatabaseManager][updatePageView]");
		initDBConnector();
		Cursor cur = mDb.rawQuery("select * from PAGEVIEW;", null);
		cur.moveToFirst();

		int totalCnt = cur.getCount();
		String date;
		int count;

		for (int i = 0; i < totalCnt; i++) {
			date = cur.getString(cur.getColumnIndex("pv_date"));
			count = cur.getInt(cur.getColumnIndex("pv_count"));
			for (int j = 0; j < datas.size(); j++) {
				if (date.equals(datas.get(j).getDate())) {
					int decreaseCount = count - datas.get(j).getCount();
					// The loop stops at the first matching entry, so a second entry in datas for
					// the same date is not subtracted.
					mDb.execSQL("UPDATE PAGEVIEW SET pv_count=" + decreaseCount + " where (pv_date=?) ;", new Object[] { date });
					break;
				}
			}
			cur.moveToNext();
		}
		cur.close();

		releaseDBConnector();
	}

	/**
	 * Single-entry variant that subtracts data's count from the first stored row with a matching
	 * date and then stops; a stored 5 minus 2 becomes 3.
	 */
	public synchronized void updatePageView(TVUTPageViewData data) {
		Log.d(TAG, "[TVUTDatabaseManager][updatePageView]");
		initDBConnector();
		Cursor cur = mDb.rawQuery("select * from PAGEVIEW;", null);
		cur.moveToFirst();

		int totalCnt = cur.getCount();
		String date;
		int count;

		for (int i = 0; i < totalCnt; i++) {
			date = cur.getString(cur.getColumnIndex("pv_date"));
			count = cur.getInt(cur.getColumnIndex("pv_count"));
			// Rows whose count is already 0 are passed over, so such a date is never lowered
			// further.
			if(count == 0) {
				cur.moveToNext();
				continue;
			}

			Log.d(TAG, "updatePageView db=[" + date + ", " + count + "]");
			Log.d(TAG, "updatePageView data=[" + data.getDate() + ", " + data.getCount() + "]");
			if (date.equals(data.getDate())) {
				int decreaseCount = count - data.getCount();
				Log.d(TAG, "updatePageView decreased count=[" + decreaseCount + "]");
				mDb.execSQL("UPDATE PAGEVIEW SET pv_count='" + decreaseCount + "' where (pv_date=?) ;", new Object[] { date });
				break;
			}
			cur.moveToNext();
		}
		cur.close();

		releaseDBConnector();		
	}

	/**
	 * Records today as the day the popup was turned off, storing the date as a yyMMdd string in
	 * the device's default time zone; isEndOfTodayPopupShow compares against the same format.
	 */
	public void setEndOfTodayPopupShow() {
		Log.d(TAG, "[TVUTDatabaseManager][setEndOfTodayPopupShow]");
		initDBConnector();

		ContentValues values = new ContentValues();
		Cursor c = mDb.rawQuery("select * from SETTING WHERE setting_key='" + TODAY_POPUP_SHOW_KEY + "';", null);
		c.moveToFirst();

		int retVal = c.getCount();

		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		String today = sdf.format(date);

		if (0 < retVal) {
			String todayDate = c.getString(c.getColumnIndex("setting_value"));

			// The write is skipped when today's value is already stored; any older date is
			// overwritten.
			if ((todayDate != null) && today.equals(todayDate)) {
				// already stored for today
			} else {
				mDb.execSQL("update SETTING set setting_value=\"" + today + "\" WHERE setting_key='" + TODAY_POPUP_SHOW_KEY + "';");
			}
		} else {
			values.put("setting_key", TODAY_POPUP_SHOW_KEY);
			values.put("setting_value", today);
			mDb.insert("SETTING", null, values);
		}

		c.close();
		releaseDBConnector();
	}

	/**
	 * True only when the stored yyMMdd value equals today's, so the flag lapses by itself when the
	 * date changes: a value stored on the previous day reads as false.
	 */
	public boolean isEndOfTodayPopupShow() {
		Log.d(TAG, "[TVUTDatabaseManager][isEndOfTodayPopupShow]");
		initDBConnector();
		boolean result = false;
		Cursor c = mDb.rawQuery("select * from SETTING WHERE setting_key='" + TODAY_POPUP_SHOW_KEY + "';", null);
		c.moveToFirst();

		int retVal = c.getCount();

		SimpleDateFormat sdf = new SimpleDateFormat("yyMMdd");
		long now = System.currentTimeMillis();
		Date date = new Date(now);
		String today = sdf.format(date);

		if (0 < retVal) {
			String todayDate = c.getString(c.getColumnIndex("setting_value"));
			if ((todayDate != null) && today.equals(todayDate))
				result = true;
		} else {
			result = false;
		}

		c.close();
		releaseDBConnector();

		return result;
	}

	/**
	 * Builds the helper from mCtx only when none exists, which is always the case after
	 * releaseDBConnector, then opens a writable database. It must run before any use of mDb.
	 */
	private static void initDBConnector() {
		if (mDBHelper == null) {
			mDBHelper = new DataBaseTableConnect(mCtx);
		}
		mDb = mDBHelper.getWritableDatabase();
	}

	/**
	 * Closes the database and the helper and drops the helper, so the next initDBConnector starts
	 * a new one. A nested call may already have set mDBHelper to null, which the null check
	 * handles.
	 */
	private static void releaseDBConnector() {
		mDb.close();
		if(mDBHelper!=null) {
			mDBHelper.close();
			mDBHelper = null;
		}
	}
}
