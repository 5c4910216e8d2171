/*
 * Tests the two licence calls of DownLoadApi, getDisableValue and WhetherActivation, with and
 * without the loopback HTTP server running. Each listener turns its callback into a tagged string
 * in one queue, so the test can tell which callback fired and with what value. With the server up,
 * the app comes back disabled and activation is refused with "false". With no server, the disable
 * check reports a failure and activation an exception. Teardown stops the server and resets the
 * static URL_SERVER.
 */
package com.neusoft.ssp.downloadfile;

import static org.junit.Assert.assertEquals;

import com.neusoft.ssp.downloadfile.bean.FirstJsonBean;
import com.neusoft.ssp.downloadfile.bean.WhetherActivationTemp;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.LoopbackHttpServer;

/** The licence checks of DownLoadApi, made as QD_LinkManager and the server poll make them. */
@RunWith(RobolectricTestRunner.class)
public class DownLoadApiTest {
	/**
	 * The capacity is 4, and add throws if a fifth answer arrives before any is polled.
	 */
	private final BlockingQueue<String> answers = new ArrayBlockingQueue<String>(4);
	private LoopbackHttpServer server;

	@After
	public void tearDown() throws Exception {
		if (server != null) {
			server.stop();
		}
		// URL_SERVER is static, and it is reset after each test so every test starts from the same
		// value.
		DownLoadApi.URL_SERVER = "";
	}

	@Test
	public void licenceServerDisablesTheAppAndRefusesActivation() throws Exception {
		server = LoopbackHttpServer.start(0);
		DownLoadApi api = new DownLoadApi("Chery", "M1D_DS");
		api.getDisableValue(disableListener());
		assertEquals("disabled true", answers.poll(10, TimeUnit.SECONDS));
		// Activation is asked only after the disable answer is taken, so the two answers cannot
		// interleave in the queue.
		api.WhetherActivation(template(), refListener());
		assertEquals("refused false", answers.poll(10, TimeUnit.SECONDS));
	}

	@Test
	public void unreachableServerIsAFailureNotAnAnswer() throws Exception {
		DownLoadApi api = new DownLoadApi("Chery", "M1D_DS");
		api.getDisableValue(disableListener());
		assertEquals("failure", answers.poll(10, TimeUnit.SECONDS));
		api.WhetherActivation(template(), refListener());
		// An unreachable server reaches onException, not onFailure, so the listener queues the
		// plain "exception" with no error text.
		assertEquals("exception", answers.poll(10, TimeUnit.SECONDS));
	}

	private static WhetherActivationTemp template() {
		WhetherActivationTemp t = new WhetherActivationTemp();
		t.setActivationCode("1234");
		t.setIMEI("");
		t.setHost("10D");
		t.setTestCode("");
		t.setVehicletypeName("22D");
		t.setVehiclefactoryName("003");
		return t;
	}

	/**
	 * The two onSuccess overloads are told apart: only the String form adds the "disabled" tag.
	 */
	private DownLoadListener disableListener() {
		return new DownLoadListener() {
			@Override
			public void onSuccess(String result) {
				answers.add("disabled " + result);
			}

			@Override
			public void onSuccess(FirstJsonBean bean) {
				answers.add("bean");
			}

			@Override
			public void onFailure(String message) {
				answers.add("failure");
			}
		};
	}

	private RefListener refListener() {
		return new RefListener() {
			@Override
			public void onSuccess(String result) {
				answers.add("activated " + result);
			}

			@Override
			public void onFailure(String error) {
				answers.add("refused " + error);
			}

			@Override
			public void onException(String error) {
				answers.add("exception");
			}
		};
	}
}
