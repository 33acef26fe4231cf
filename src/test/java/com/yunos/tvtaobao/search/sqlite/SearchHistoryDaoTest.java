/*
 * Checks that SearchHistoryDao lists saved words newest first and keeps one row per word, so a
 * word saved again moves to the top.
 */
package com.yunos.tvtaobao.search.sqlite;

import android.content.ContentValues;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryDaoTest {

    @Test
    public void newestFirstAndAWordSavedAgainMovesToTheTop() {
        SearchHistoryDao dao = new SearchHistoryDao(RuntimeEnvironment.getApplication());
        // Four saves with 手机 twice: the query must give three rows, with 手机 first because its
        // second save is the latest.
        for (String word : new String[]{"手机", "零食", "连衣裙", "手机"}) {
            ContentValues values = new ContentValues();
            values.put("history", word);
            dao.insert(SearchHistoryDbHelper.DB_NAME, values);
        }
        List<String> words = new ArrayList<>();
        try (Cursor cursor = dao.queryHistory()) {
            while (cursor.moveToNext()) {
                // Column 0 of each row is read as the saved word.
                words.add(cursor.getString(0));
            }
        }
        assertEquals(List.of("手机", "连衣裙", "零食"), words);
    }
}
