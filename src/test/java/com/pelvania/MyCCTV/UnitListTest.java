package com.pelvania.MyCCTV;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubs.Recorder;

@RunWith(RobolectricTestRunner.class)
public class UnitListTest {
	Context app;
	Recorder rec;

	@Before
	public void setUp() throws Exception {
		Host.prepare();
		app = RuntimeEnvironment.getApplication();
		rec = new Recorder(0, "admin", "1234");
		rec.start();
	}

	@After
	public void tearDown() {
		rec.stop();
	}

	@Test
	public void explore() throws Exception {
		NotiListTest.addUnit(app, "Front", rec.port(), rec.serial, "0");
		StartTabView main = ShellTest.startMain().get();
		WebEye w = (WebEye) ShellTest.hosted(main.webeye_activity);
		Thread.sleep(1500);
		ShadowLooper.idleMainLooper();
		unitData u = WebEye.arrUnitData.get(0);
		u.Print();
		System.out.println("bFind=" + u.bFind + " name=" + u.str_name + " model=" + u.str_model + " ch=" + u.cnt_channel + " rdvr=" + u.remoteDVR);
		System.out.println(rec.received + " " + rec.protocolErrors);
	}
}
