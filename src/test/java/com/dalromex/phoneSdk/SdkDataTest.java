/*
 * Checks that SDKDATA pages call records from the CdrRecordData table newest first. Rows are
 * written straight through baseSqliteData.ExecSql and read back with getLimitData.
 */
package com.dalromex.phoneSdk;

import android.app.Application;
import android.content.Context;

import com.dalromex.TestEnv;
import com.dalromex.phoneSdk.database.baseSqliteData;
import com.dalromex.phoneSdk.vo.MediaRecorderVo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SdkDataTest {

    private Context ctx;
    private SDKDATA data;
    private baseSqliteData db;

    @Before
    public void setUp() throws Exception {
        ctx = TestEnv.freshApp(SDKDATA.class);
        data = SDKDATA.getData(ctx);
        db = new baseSqliteData(ctx);
    }

    private void addCdr(long id, long start, int filestatus) {
        // Each row ends 1000 ms after it starts and gets the phone number "1380000" followed by
        // its id, so id 1 gives 13800001. The other columns are fixed.
        db.ExecSql("insert into CdrRecordData(id,filename,startTime,endTime,phoneNum,peer,sendNum,filestatus,ctdId,upfileSize,MobileOutCall)"
                + " values(?,?,?,?,?,1,2,?,0,100,0)", new Object[]{id, "f" + id, start, start + 1000, "1380000" + id, filestatus});
    }

    @Test
    public void callRecordsArePagedNewestFirst() {
        for (int i = 1; i <= 5; i++) {
            addCdr(i, i * 10000L, 2);
        }
        List<MediaRecorderVo> first = data.getLimitData(0, 2);
        assertTrue(first instanceof ArrayList);
        assertEquals(2, first.size());
        assertEquals(5, first.get(0).getId());
        assertEquals(4, first.get(1).getId());
        // The first argument counts pages, not rows. Page 2 with size 2 skips four rows (ids 5, 4,
        // 3 and 2) and leaves only id 1.
        List<MediaRecorderVo> last = data.getLimitData(2, 2);
        assertEquals(1, last.size());
        assertEquals(1, last.get(0).getId());
        assertEquals("13800001", last.get(0).getPhoneNum());
    }
}
