package com.welritor.rhealth.db;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.welritor.rhealth.db.dao.AdviceDao;
import com.welritor.rhealth.db.entities.AdviceEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import de.greenrobot.dao.internal.DaoConfig;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AdviceDaoTest {

    @Test
    public void adviceIsStoredUnderItsGuidAndReplacedOnUpsert() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        AdviceDao.createTable(db, false);
        AdviceDao dao = new AdviceDao(new DaoConfig(db, AdviceDao.class));

        dao.insertOrReplace(advice("walk", 10L));
        dao.insertOrReplace(advice("run", 20L));

        assertEquals(1, dao.count());
        AdviceEntity read = dao.load("g1");
        assertEquals("run", read.getSuggest());
        assertEquals(Long.valueOf(20L), read.getUpdated());
    }

    private static AdviceEntity advice(String suggest, long updated) {
        return new AdviceEntity.Builder().buildGuid("g1").buildPhysicalGuid("p1").buildSuggest(suggest)
                .buildDiet("").buildNutrition("").buildCreateDate("2026-12-01").buildNote("")
                .buildUpdated(updated).build();
    }
}
