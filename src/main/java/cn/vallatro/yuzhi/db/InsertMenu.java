/*
 * Passes one Menu_news built from four fixed strings to the shared DBhelperManager's insertDate
 * and prints any DBNullException.
 */
package cn.vallatro.yuzhi.db;

import android.content.Context;

public class InsertMenu {
	public static void insertMenu(Context context) {
		try {
			DBhelperManager dbMnager = DBhelperManager.getInstance(context);
			dbMnager.insertDate(new DBhelperManager.Menu_news("0", "首页", "0",
					"0"));
		} catch (DBNullException e) {
			e.printStackTrace();
		}
	}
}
