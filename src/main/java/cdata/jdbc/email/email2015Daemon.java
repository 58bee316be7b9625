/*
 * Before starting, consults LicenseManager: a positive error code from checkRuntimeKey marks the
 * daemon runtime-licensed, otherwise checkLicense gets the machine key's license type. super.start
 * runs afterwards in both cases.
 */
package cdata.jdbc.email;

import SelviLia.DaemonBase;
import SelviLia.LicenseInfo;
import SelviLia.LicenseManager;

public class email2015Daemon extends DaemonBase {
	@Override
	public void start(String line) throws Exception {

		int[] errCode = new int[1];
		LicenseManager.checkRuntimeKey(13, getClass(), (String) null, errCode);
		String rtk = LicenseInfo.LIC_TYPE_OF_LICENSE(LicenseManager.GetMachineKey());

		if (errCode[0] > 0)
			runtimeLicensed = true;
		else
			checkLicense(rtk, "Acme JDBC Driver For Email 2015");

		super.start(line);
	}
}
