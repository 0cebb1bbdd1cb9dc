/*
 * Parses "ip:port" text into an IPv4 host string and an int port. The constructor splits at the
 * first colon, checks the host with SisInfo.isValidIPV4, parses the rest with Integer.parseInt and
 * rejects port 0, throwing a plain Exception at the first failed step.
 */
package cn.jpush.android.service;

final class HostPort {
	private static final String[] STRINGS;
    String ip;
    int port;

	static {
		STRINGS = new String[] { decode(""), decode(""), decode(""), decode("") };
	}

	// Strings are stored XOR-encoded with a rolling five-value key.
	private static String decode(String encoded) {
		char[] chars = encoded.toCharArray();
		int i = 0;
		while (i < chars.length) {
			int key;
			switch (i % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 103;
					break;
				case 2:
					key = 25;
					break;
				case 3:
					key = 74;
					break;
				default:
					key = 82;
					break;
			}
			chars[i] = (char) (chars[i] ^ key);
			i++;
		}
		return new String(chars).intern();
	}

	public HostPort(String ipString)
			throws Exception {
		// Only the first colon splits, so in "a:b:c" the port text is "b:c" and parseInt rejects
		// it.
		int index = ipString.indexOf(':');
		if (index == -1) {
			throw new Exception(STRINGS[3]);
		}

		this.ip = ipString.substring(0, index);

		if (!SisInfo.isValidIPV4(this.ip)) {
			throw new Exception(STRINGS[0] + this.ip);
		}

		String portString = ipString.substring(index + 1);
		try {
			// parseInt accepts a leading sign, and the only value rejected below is 0.
			this.port = Integer.parseInt(portString);
		} catch (Exception ex) {
			throw new Exception(STRINGS[1] + portString);
		}
		if (this.port == 0) {
			throw new Exception(STRINGS[2]);
		}
	}

	@Override
	public final String toString() {
		return this.ip + "" + this.port;
	}
}
