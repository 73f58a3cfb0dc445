/*
 * Wraps a CertManager so callers get an unchecked API over a certificate store: each public method
 * forwards to the manager or its store and rethrows any ProtocolException as a WrappedException.
 * The constructor builds the manager with this wrapper as its event sink, and the manager calls
 * back handleProgress and handleError, which pass progress and errors on to the optional listener.
 * Store settings such as type, content and password go to client.getStore(), while key and entry
 * settings go to the manager itself, and getBytes reads the manager's output.
 */
package LansaRen;

public class CertStoreWrapper implements CertStoreEvents {
	private CertManager client = null;
    private CertStoreListener listener = null;

    public CertStoreWrapper() {
        this(null);
    }

    public CertStoreWrapper(CertStoreListener listener) {
        this(listener, null);
    }

    /**
     * When logOwner is null the wrapper itself is passed as owner, so the manager is given a
     * non-null owner for its log.
     */
    public CertStoreWrapper(CertStoreListener listener, Object logOwner) {
        this.listener = listener;
        try {
            client = new CertManager(this, logOwner == null ? this
					: logOwner);
            // The defaults below are applied while initializing is set, and the flag is cleared
            // after the try block, so it is reset whether or not one of the setters threw; such
            // failures are swallowed.
            client.initializing = true;
            client.setActive(false);
            client.setKeyType(2);
            client.setPublicKey(new byte[0]);
            client.setCertificate(new byte[0]);
            client.setSubject("");
            client.setKeyPath(new byte[0]);
            client.setKeyPassword("");
            client.setIncludeChain(false);
            client.setUseCryptoApi(false);
            client.setStrict(false);
            client.setValidate(false);
        } catch (ProtocolException e) {
            // failures while applying the defaults are ignored
        }

        client.initializing = false;
    }

    /**
     * save adds an entry built with no arguments; as in the other add methods, a ProtocolException
     * from the manager reaches the caller as the unchecked WrappedException.
     */
    public void save() {
        try {
            client.addEntry(new CertEntry());
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    public void addCertificate(int type, String path, String userName, String password) {
        try {
            client.addEntry(new CertEntry(type, path, userName, password));
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    public void addCertificateWithKey(int type, String path, String userName, String password, String keyPassword) {
        try {
            client.addEntry(new CertEntry(type, path, userName, password,
					keyPassword));
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    /**
     * The array is cloned before it goes into the entry, so changes the caller makes to its own
     * array afterwards do not reach the entry; a null array is passed on as null.
     */
    public void addCertificateBytes(int type, byte[] content, String userName, String password) {
        try {
            client.addEntry(new CertEntry(type, content != null ? content
					.clone() : null, userName, password));
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    public void addCertificateBytesWithKey(int type, byte[] content, String userName, String password, String keyPassword) {
        try {
            client.addEntry(new CertEntry(type, content != null ? content
					.clone() : null, userName, password,
					keyPassword));
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    /**
     * The string becomes bytes with the platform default charset, unlike setFilePath which uses
     * the manager's charset; a null content throws NullPointerException here instead of a wrapped
     * error.
     */
    public void setContentBytes(String content) {
        try {
            client.getStore().setContentBytes(content.getBytes());
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    public void setContent(String content) {
        try {
            client.getStore().setContent(content);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    public void setStoreType(int storeType) {
        try {
            client.getStore().setStoreType(storeType);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    /**
     * Maps a store type name to its code, ignoring case, and applies it through setStoreType; for
     * example "pfxfile" becomes 2, "PKCS11" becomes 23 and "AUTO" uses CertManager.AUTO. A null or
     * unknown name raises ProtocolException inside the try, so the caller sees it as
     * WrappedException, the same as a failure from the store.
     */
    public void setStoreTypeName(String storeType) {
        try {
            if (storeType == null)
                throw new ProtocolException(
                        "The Enum string value can't be null.");
            else if (storeType.equalsIgnoreCase("USER"))
                setStoreType(0);
            else if (storeType.equalsIgnoreCase("MACHINE"))
                setStoreType(1);
            else if (storeType.equalsIgnoreCase("PFXFILE"))
                setStoreType(2);
            else if (storeType.equalsIgnoreCase("PFXBLOB"))
                setStoreType(3);
            else if (storeType.equalsIgnoreCase("JKSFILE"))
                setStoreType(4);
            else if (storeType.equalsIgnoreCase("JKSBLOB"))
                setStoreType(5);
            else if (storeType.equalsIgnoreCase("PEMKEY_FILE"))
                setStoreType(6);
            else if (storeType.equalsIgnoreCase("PEMKEY_BLOB"))
                setStoreType(7);
            else if (storeType.equalsIgnoreCase("PUBLIC_KEY_FILE"))
                setStoreType(8);
            else if (storeType.equalsIgnoreCase("PUBLIC_KEY_BLOB"))
                setStoreType(9);
            else if (storeType.equalsIgnoreCase("SSHPUBLIC_KEY_BLOB"))
                setStoreType(10);
            else if (storeType.equalsIgnoreCase("P7BFILE"))
                setStoreType(11);
            else if (storeType.equalsIgnoreCase("P7BBLOB"))
                setStoreType(12);
            else if (storeType.equalsIgnoreCase("SSHPUBLIC_KEY_FILE"))
                setStoreType(13);
            else if (storeType.equalsIgnoreCase("PPKFILE"))
                setStoreType(14);
            else if (storeType.equalsIgnoreCase("PPKBLOB"))
                setStoreType(15);
            else if (storeType.equalsIgnoreCase("XMLFILE"))
                setStoreType(16);
            else if (storeType.equalsIgnoreCase("XMLBLOB"))
                setStoreType(17);
            else if (storeType.equalsIgnoreCase("JWKFILE"))
                setStoreType(18);
            else if (storeType.equalsIgnoreCase("JWKBLOB"))
                setStoreType(19);
            else if (storeType.equalsIgnoreCase("SECURITY_KEY"))
                setStoreType(20);
            else if (storeType.equalsIgnoreCase("BCFKSFILE"))
                setStoreType(21);
            else if (storeType.equalsIgnoreCase("BCFKSBLOB"))
                setStoreType(22);
            else if (storeType.equalsIgnoreCase("PKCS11"))
                setStoreType(23);
            else if (storeType.equalsIgnoreCase("AUTO"))
                setStoreType(CertManager.AUTO);
            else
                throw new ProtocolException("The Enum string value '" + storeType
                        + "' is invalid.");
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    public void setStorePassword(String password) {
        try {
            client.getStore().setStorePassword(password);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    public void setKeyType(int keyType) {
        try {
            client.setKeyType(keyType);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    /**
     * Returns whatever the manager holds as output; this method makes no copy.
     */
    public byte[] getBytes() {
        return client.getOutput();
    }

    /**
     * The path is encoded with the manager's own charset before it is set as the key path.
     */
    public void setFilePath(String path) {
        try {
            client.setKeyPath(TextEncoding
					.toBytes(path, client.getCharset()));
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    public String getConfigValue(String aConfig) {
        try {
            return client.config(aConfig);
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
    }

    public void close() {
        try {
            client.close();
        } catch (ProtocolException e) {
            throw new WrappedException(e);
		}
	}

	/**
	 * Events from the manager are dropped when no listener was given.
	 */
	@Override
	public void handleProgress(long entriesWritten, int percent) {
        if (listener != null) {
			this.listener.onProgress(entriesWritten, percent);
        }
	}

	@Override
	public void handleError(int code, String message) {
        if (listener != null) {
			this.listener.onError(code, message);
        }
	}
}
