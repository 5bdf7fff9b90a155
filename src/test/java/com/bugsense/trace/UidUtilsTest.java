/*
 * Checks that UidUtils.getUid, on first call with no .bugsense file in Robolectric's external
 * storage, returns a 32-character lowercase hex id, writes it as the file's first line, and
 * returns it again later.
 */
package com.bugsense.trace;

import static org.junit.Assert.*;

import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UidUtilsTest {

	@Test
	public void uidIsKeptInBugsenseFileAndReturnedAgain() throws Exception {
		File file = new File(Environment.getExternalStorageDirectory(), ".bugsense");
		// The file must not exist yet, so that the first call has to create it.
		assertFalse(file.exists());
		String uid = UidUtils.getUid();
		assertTrue(uid.matches("[0-9a-f]{32}"));
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			assertEquals(uid, reader.readLine());
		}
		// The second call must give back the id the first call stored.
		assertEquals(uid, UidUtils.getUid());
	}
}
