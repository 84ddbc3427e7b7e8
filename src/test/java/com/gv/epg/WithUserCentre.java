package com.gv.epg;

import com.gv.stub.UserCentreStub;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;

/** Base of the tests that run against the user-centre stand-in, started once for the class. */
public abstract class WithUserCentre {

	/**
	 * Static, so the one user-centre stub started before the first test serves every test of the
	 * class.
	 */
	protected static UserCentreStub stub;

	@BeforeAll
	static void startUserCentre() throws Exception {
		stub = TestSupport.startUserCentre();
	}

	@AfterAll
	static void stopUserCentre() {
		stub.stop();
	}
}
