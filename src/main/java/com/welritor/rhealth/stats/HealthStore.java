/*
 * Static greenDAO helpers for the advice, physical-bill and bill-result tables that
 * PhysicalBillSync fills and reads. Reads go through the readable database and writes through the
 * writable one, both via the DBInterface singleton. Saves use insertOrReplaceInTx, so a row whose
 * key is already stored is replaced rather than duplicated, and each batch is written in one
 * transaction.
 */
package com.welritor.rhealth.stats;

import com.welritor.rhealth.db.DBInterface;
import com.welritor.rhealth.db.dao.AdviceDao;
import com.welritor.rhealth.db.dao.PhysicalBillDao;
import com.welritor.rhealth.db.dao.PhysicalBillResultDao;
import com.welritor.rhealth.db.entities.AdviceEntity;
import com.welritor.rhealth.db.entities.PhysicalBillEntity;
import com.welritor.rhealth.db.entities.PhysicalBillResultEntity;

import java.util.List;

public class HealthStore {

    /**
     * Returns all advices, newest createDate first; syncAdvices treats element 0 as the newest
     * local record.
     */
    public static List<AdviceEntity> queryAdvices() {
        return DBInterface.instance().openReadableDb()
                .getAdviceDao()
                .queryBuilder()
                .orderDesc(AdviceDao.Properties.createDate)
                .list();
    }

    public static List<PhysicalBillEntity> queryPhysicalBills(String userGuid) {
        return DBInterface.instance().openReadableDb()
                .getPhysicalBillDao()
                .queryBuilder()
                .where(PhysicalBillDao.Properties.userGuid.eq(userGuid))
                .orderDesc(PhysicalBillDao.Properties.createDate)
                .list();
    }

    public static void savePhysicalBills(List<PhysicalBillEntity> physicalBills) {
        DBInterface.instance().openWritableDb()
                .getPhysicalBillDao()
                .insertOrReplaceInTx(physicalBills);
    }

    /**
     * Newest bill for the user by createDate; syncPhysicalBills sends its createDate as the
     * incremental-sync cursor. Returns null when the user has no bills.
     */
    public static PhysicalBillEntity queryLatestPhysicalBill(String userGuid) {
        return DBInterface.instance().openReadableDb()
                .getPhysicalBillDao()
                .queryBuilder()
                .where(PhysicalBillDao.Properties.userGuid.eq(userGuid))
                .orderDesc(PhysicalBillDao.Properties.createDate)
                .limit(1)
                .unique();
    }

    public static void savePhysicalBillResults(List<PhysicalBillResultEntity> results) {
        DBInterface.instance().openWritableDb()
                .getPhysicalBillResultDao()
                .insertOrReplaceInTx(results);
    }

    /**
     * Returns every result row stored for one bill, with no ordering applied.
     */
    public static List<PhysicalBillResultEntity> queryPhysicalBillResults(String billGuid) {
        return DBInterface.instance()
                .openReadableDb()
                .getPhysicalBillResultDao()
                .queryBuilder()
                .where(PhysicalBillResultDao.Properties.billGuid.eq(billGuid))
                .list();
    }

    public static void saveAdvices(List<AdviceEntity> results) {
        DBInterface.instance()
                .openWritableDb()
                .getAdviceDao()
                .insertOrReplaceInTx(results);
    }
}
