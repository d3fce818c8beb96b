// Stand-in for the com.yyg.privacyservice app: its PrivacyService binder, which records each report in memory.
package stubs.privacy;

import com.pelrorel.privacyservice.PrivacyServiceStub;

import java.util.ArrayList;
import java.util.List;

/**
 * A test registers it for the bind of com.yyg.privacyservice/.PrivacyService, e.g. with
 * ShadowApplication.setComponentNameAndServiceForBindService, and reads reports afterwards.
 */
public class PrivacyServiceStandIn extends PrivacyServiceStub {

	/** One report call. */
	public static final class Report {
		public final String code;
		public final String imsi;
		public final int i;
		public final int j;

		Report(String code, String imsi, int i, int j) {
			this.code = code;
			this.imsi = imsi;
			this.i = i;
			this.j = j;
		}
	}

	public final List<Report> reports = new ArrayList<Report>();

	@Override
	public synchronized void report(String code, String imsi, int i, int j) {
		reports.add(new Report(code, imsi, i, j));
	}
}
