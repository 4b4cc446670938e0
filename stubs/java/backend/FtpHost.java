// Stand-in FTP host for the app's original-picture uploads: not the real service. A real Apache FtpServer on
// 127.0.0.1 (a free port), with one account whose password is made at start and whose home is a temp directory.
// The backend stand-in hands its address and account out through FTP_USER_INFO_GET (PublishApi).
package backend;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Collections;

public final class FtpHost {

	public static final String HOST = "127.0.0.1";
	public static final String USER = "tdtuku";

	private static FtpHost sHost;

	public final File home;
	public final int port;
	public final String password;

	private FtpHost() throws IOException, FtpException {
		home = Files.createTempDirectory("ftp-home").toFile();
		password = Long.toHexString(new SecureRandom().nextLong());
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress(HOST);
		listener.setPort(0);
		DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
		data.setPassiveAddress(HOST);
		listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(USER);
		user.setPassword(password);
		user.setHomeDirectory(home.getAbsolutePath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.getUserManager().save(user);
		FtpServer server = factory.createServer();
		server.start();
		port = factory.getListener("default").getPort();
	}

	/** The FTP host, started on first use (one per JVM). */
	public static synchronized FtpHost get() {
		if (sHost == null) {
			try {
				sHost = new FtpHost();
			} catch (Exception e) {
				throw new IllegalStateException("FTP host did not start", e);
			}
		}
		return sHost;
	}

	/** The file an upload to this remote path (as in FtpUlPathData.url) lands in. */
	public File file(String remotePath) {
		return new File(home, remotePath);
	}
}
