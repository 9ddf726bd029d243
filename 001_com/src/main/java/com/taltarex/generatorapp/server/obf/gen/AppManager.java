/*
 * Loads an app's whole model tree from the database, moves it in and out as JSON with encrypted
 * database passwords, and joins the tables of each database through their references; it also
 * holds helpers for a form POST, a reachability check, reading a licence file, listing hardware
 * addresses and a type code lookup. loadApp opens one connection and fills databases, tables,
 * properties, enum value groups, references and platforms level by level. clearIds zeroes ids and
 * keeps each old id in originalId. importApp parses the JSON, decrypts passwords, rebuilds object
 * links from those originalIds with linkReferences, then saves in one transaction.
 * linkTableReferences turns stored references into one-to-many and many-to-one lists and
 * column-name maps on each table.
 */
package com.taltarex.generatorapp.server.obf.gen;

import com.google.gson.Gson;
import com.taltarex.generatorapp.server.obf.gen.gradle.DependencyEditor;
import com.taltarex.generatorapp.server.obf.jdbc.AppDao;
import com.taltarex.generatorapp.server.obf.jdbc.DB;
import com.taltarex.generatorapp.server.obf.jdbc.DatabaseDao;
import com.taltarex.generatorapp.server.obf.jdbc.PlatformDao;
import com.taltarex.generatorapp.server.obf.jdbc.PlatformPropertyDao;
import com.taltarex.generatorapp.server.obf.jdbc.PropertyDao;
import com.taltarex.generatorapp.server.obf.jdbc.PropertyValueDao;
import com.taltarex.generatorapp.server.obf.jdbc.PropertyValueGroupDao;
import com.taltarex.generatorapp.server.obf.jdbc.ReferenceDao;
import com.taltarex.generatorapp.server.obf.jdbc.TableDao;
import com.taltarex.generatorapp.shared.model.App;
import com.taltarex.generatorapp.shared.model.AppResult;
import com.taltarex.generatorapp.shared.model.Database;
import com.taltarex.generatorapp.shared.model.Platform;
import com.taltarex.generatorapp.shared.model.PlatformProperty;
import com.taltarex.generatorapp.shared.model.Property;
import com.taltarex.generatorapp.shared.model.PropertyTypeObject;
import com.taltarex.generatorapp.shared.model.Reference;
import com.taltarex.generatorapp.shared.model.Table;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.AlgorithmParameters;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.HttpsURLConnection;

/**
 * Of the three DependencyEditor methods only addRoomRuntime ever changes the build script text;
 * every other member is static.
 */
public class AppManager implements DependencyEditor {

    /**
     * Holds no state; the generator argument is not stored.
     */
    AppManager(AndroidAppGenerator generator) {

    }

    /**
     * Returns an AppResult with the one app and a count of 1, an empty list with a count of 0 when
     * no app row matches, or the exception message on any failure. Each child query passes
     * Integer.MAX_VALUE, 0L and an empty string to filter, the same arguments at every level.
     */
    public static AppResult loadApp(int appId) {
        // try-with-resources closes the connection on each path, including the early return for a
        // missing app.
        try (Connection connection = DB.init()){
            AppDao appDao = new AppDao(connection);
            App app = appDao.load(appId + "");

            if (app == null) {
                return new AppResult(new ArrayList<>(), 0L);
            }

            PlatformDao platformDao = new PlatformDao(connection);
            PlatformPropertyDao platformPropertyDao = new PlatformPropertyDao(connection);
            DatabaseDao databaseDao = new DatabaseDao(connection);
            TableDao tableDao = new TableDao(connection);
            PropertyDao propertyDao = new PropertyDao(connection);
            ReferenceDao referenceDao = new ReferenceDao(connection);
            PropertyValueGroupDao propertyValueGroupDao = new PropertyValueGroupDao(connection);
            PropertyValueDao propertyValueDao = new PropertyValueDao(connection);

            // Databases must be set on the app before the loop, since the loop walks
            // app.getDatabases().
            app.setDatabases(databaseDao.filter("app_id", app.getId() + "", Integer.MAX_VALUE, 0L, "").getList());

            for (Database database : app.getDatabases()) {
                database.setTables(tableDao.filter("database_id", database.getId() + "", Integer.MAX_VALUE, 0L, "").getList());
                for (Table table : database.getTables()) {
                    table.setProperties(propertyDao.filter("table_id", table.getId() + "", Integer.MAX_VALUE, 0L, "").getList());
                    for (Property property : table.getProperties()) {
                        // Only ENUM properties get a value group; properties of other types keep
                        // whatever group fields the DAO filled.
                        if (property.getType().equals(PropertyTypeObject.ENUM)) {
                            property.setPropertyValueGroup(propertyValueGroupDao.load(property.getPropertyValueGroupId() + ""));
                            // The group id may match no row, in which case load gives null and the
                            // value list is skipped.
                            if (property.getPropertyValueGroup() != null) {
                                property.getPropertyValueGroup().setPropertyvalues(propertyValueDao.filter("property_value_group_id", property.getPropertyValueGroupId() + "", Integer.MAX_VALUE, 0L, "").getList());
                            }
                        }
                    }
                    // References are matched by source_table_id, so each table holds only the
                    // references that start from it.
                    table.setReferences(referenceDao.filter("source_table_id", table.getId() + "", Integer.MAX_VALUE, 0L, "").getList());
                }
                // Platforms hang off the database, not a table, so they are loaded once per
                // database after all its tables.
                database.setPlatforms(platformDao.filter("database_id", database.getId() + "", Integer.MAX_VALUE, 0L, "").getList());
                for (Platform platform : database.getPlatforms()) {
                    platform.setPlatformProperties(platformPropertyDao.filter("platform_id", platform.getId() + "", Integer.MAX_VALUE, 0L, "").getList());
                }
            }
            return new AppResult(new ArrayList<>(Arrays.asList(app)), 1L);
        } catch (Exception e) {
            e.printStackTrace();
            return new AppResult(e.getMessage());
        }
    }

    /**
     * Sends text as the POST body and returns the response lines joined with their line breaks
     * removed, then trimmed. Any exception is printed and whatever was read so far is returned,
     * which is an empty string if the request failed before reading.
     */
    public static String postForm(String url, String text) {

        StringBuilder output = new StringBuilder();
        try
        {
            URL loUrl = new URL(url);
            HttpURLConnection loHttpConn = (HttpURLConnection) loUrl.openConnection();
            loHttpConn.setReadTimeout(10000);
            loHttpConn.setDoOutput(true);
            // Redirects are not followed, so the body read is that of the first response.
            loHttpConn.setInstanceFollowRedirects(false);
            loHttpConn.setRequestMethod("POST");
            loHttpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            loHttpConn.setRequestProperty("charset", "utf-8");
            loHttpConn.setRequestProperty("Content-Length", Integer.toString(text.length()));
            loHttpConn.setUseCaches(false);
            try(OutputStreamWriter loWriter = new OutputStreamWriter(loHttpConn.getOutputStream(), "UTF-8"))
            {
                loWriter.write(text);
                loWriter.flush();
            }

            // readLine drops line endings, so a two-line reply "a" and "b" comes back as "ab".
            try (BufferedReader br = new BufferedReader(new InputStreamReader(loHttpConn.getInputStream(), "UTF-8"))) {
                String out = null;
                while((out = br.readLine()) != null)
                    output.append(out);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return output.toString().trim();
    }

    /**
     * True only when the response code is exactly 200; any other code or any exception, including
     * a connection that is not HTTPS and so fails the cast, gives false.
     */
    public static boolean isServerReachable() {
        try {
            URL url = new URL("https://licence-server.example");
            HttpsURLConnection urlc = (HttpsURLConnection) url.openConnection();
            urlc.setReadTimeout(10000);
            urlc.connect();
            if (urlc.getResponseCode() == 200) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Returns the "licence" entry of a properties file in the user's home directory. A missing or
     * unreadable file is ignored, leaving the Properties empty, so the result is null in that case
     * and when the key is absent.
     */
    public static String readLicence() {
        String homeDir = System.getProperty("user.home");

        Properties properties = new Properties();

        File file = new File(homeDir, ".generaorapp_licence");
        try {
            properties.load(new FileInputStream(file));
        } catch (Exception e) {

        }

        return properties.getProperty("licence");
    }

    /**
     * Lists each network interface's hardware address as two-digit uppercase hex bytes joined by
     * hyphens. If enumeration throws a SocketException part-way, the addresses gathered so far are
     * still returned.
     */
    public static List<String> getMacAddresses() {
        List<String> settings = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> networks = NetworkInterface.getNetworkInterfaces();
            while(networks.hasMoreElements())
            {
                NetworkInterface network = networks.nextElement();
                byte[] mac = network.getHardwareAddress();

                if(mac != null)
                {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < mac.length; i++) {
                        // %02X prints a negative byte as its unsigned value, so bytes 0x0A and -1
                        // give "0A-FF".
                        sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                    }
                    // An interface with an empty address array yields an empty string, which is
                    // skipped.
                    if (sb.length() > 0) {
                        settings.add(sb.toString());
                    }
                }
            }
        } catch(SocketException e) {
            e.printStackTrace();
        }
        return settings;
    }

    /**
     * Returns "0" for null and for any ordinal not listed, such as 10, 11 or 13 and above; for
     * example ordinal 2 gives "11". Because the switch is on ordinal(), reordering the enum
     * constants changes which code each one gets.
     */
    public static String getTypeCode(PropertyTypeObject propertyType) {
        if (propertyType == null) {
            return "0";
        }
        // codes follow the declaration order of PropertyTypeObject
        switch (propertyType.ordinal()) {
            case 0:
                return "1";
            case 1:
                return "9";
            case 2:
                return "11";
            case 3:
                return "12";
            case 4:
                return "255";
            case 5:
                return "1";
            case 6:
                return "0";
            case 7:
            case 12:
                return "0";
            case 8:
                return "0";
            case 9:
                return "0";
        }
        return "0";
    }

    /**
     * Prepares an app for export. Ids and parent ids become 0, so a later save inserts new rows.
     * Old ids go to originalId for linkReferences. Back-pointers are nulled so serialising to JSON
     * does not loop over cycles. A reference's own id becomes 0; its table and property ids are kept.
     */
    public static void clearIds(App app) {
        app.setId(0);
        for (Database database : app.getDatabases()) {
            database.setApp(null);
            database.setAppId(0);
            // The old id must be copied to originalId before the next line zeroes it, or
            // linkReferences would find nothing to match.
            database.setOriginalId(database.getId());
            database.setId(0);
            for (Table table : database.getTables()) {
                table.setDatabaseId(0);
                table.setOriginalId(table.getId());
                table.setId(0);
                table.setDatabase(null);
                for (Reference ref : table.getReferences()) {
                    // The reference keeps its source and target table and property ids, which
                    // still hold the old values that linkReferences compares with originalId.
                    ref.setId(0);
                    ref.setSourcePropertyObj(null);
                    ref.setTargetPropertyObj(null);
                    ref.setSourceTable(null);
                    ref.setTargetTable(null);
                }
                // These relationship lists come from linkTableReferences; they are emptied so the
                // exported tree has no table-to-table cycles.
                table.getOneToManyReferences().clear();
                table.getManyToOneReferences().clear();

                // The column maps are set to null rather than emptied.
                table.setOneToManyReferencesLocalColumns(null);
                table.setOneToManyReferencesRemoteColumns(null);

                for (Property property : table.getProperties()) {
                    property.setTable(null);
                    // Same order as for tables: keep the old id, then zero it.
                    property.setOriginalId(property.getId());
                    property.setTableId(0);
                    property.setId(0);
                }
            }
            // Platforms get no originalId, since no reference points at them by id.
            for (Platform platform : database.getPlatforms()) {
                platform.setDatabase(null);
                platform.setDatabaseId(0);
                platform.setId(0);
                for (PlatformProperty platformProperty : platform.getPlatformProperties()) {
                    platformProperty.setPlatform(null);
                    platformProperty.setPlatformId(0);
                    platformProperty.setId(0);
                }
            }
        }
    }

    /**
     * Does nothing when the JSON parses to null. Passwords that are null or empty are left as they
     * are. Any exception is printed; commit is then never reached, and the connection is closed by
     * try-with-resources.
     */
    public static void importApp(String json) {
        App appImport = new Gson().fromJson(json, App.class);
        if (appImport != null) {
            for (Database database : appImport.getDatabases()) {
                if (database.getPassword() != null && database.getPassword().length() > 0) {
                    database.setPassword(decryptPassword(database.getPassword()));
                }
            }
            try (Connection connection = DB.init()){
                connection.setAutoCommit(false);
                AppDao appDao = new AppDao(connection);
                // Runs before the save so each reference holds object links to the imported tables
                // and properties, found through their originalIds.
                linkReferences(appImport);
                // loadApp opens its own connection, so the stored version it reads is outside this
                // transaction.
                appDao.saveOrUpdateFully(appImport, loadApp(appImport.getId()));
                connection.commit();
                connection.setAutoCommit(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * For each reference, scans only the tables of the same database and sets table and property
     * links whose originalId equals the stored id; when several match, the last one wins, and with
     * no match the link is left as it was. For example, a reference with source table id 7 links
     * to the table whose originalId is 7. Properties of every table in the database are searched,
     * not only those of the source and target.
     */
    public static void linkReferences(App app) {
        for (Database database : app.getDatabases()) {
            for (Table table : database.getTables()) {
                for (Reference ref : table.getReferences()) {
                    for (Table t : database.getTables()) {
                        if (ref.getSourceTableId() == t.getOriginalId()) {
                            ref.setSourceTable(t);
                        }
                        if (ref.getTargetTableId() == t.getOriginalId()) {
                            ref.setTargetTable(t);
                        }
                        for (Property p : t.getProperties()) {
                            if (ref.getSourceProperty() == p.getOriginalId()) {
                                ref.setSourcePropertyObj(p);
                            }
                            if (ref.getTargetProperty() == p.getOriginalId()) {
                                ref.setTargetPropertyObj(p);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Expects "iv:ciphertext", both parts Base64, and decrypts with AES/CBC using a key derived by
     * deriveKey. Any failure, such as input with no colon or a wrong key causing a padding error,
     * is printed and the input is returned unchanged.
     */
    private static String decryptPassword(String encryptedPassword) {
        // getBytes without a charset uses the platform default to turn the salt into bytes.
        byte[] salt   = new String("SALT_PLACEHOLDER").getBytes();
        String passPhrase = "PASSPHRASE_PLACEHOLDER";

        try {
            SecretKeySpec key = deriveKey(passPhrase.toCharArray(), salt, 40000, 128);

            String iv = encryptedPassword.split(":")[0];
            String property = encryptedPassword.split(":")[1];
            Cipher pbeCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            pbeCipher.init(Cipher.DECRYPT_MODE, key,
                    new IvParameterSpec(Base64.getDecoder().decode(iv)));
            return new String(pbeCipher.doFinal(Base64.getDecoder().decode(property)), "UTF-8");
        } catch(Exception e) {
            e.printStackTrace();
        }
        return encryptedPassword;
    }

    /**
     * Decrypts Base64 text with Blowfish under the given key; on any failure the hash itself is
     * returned. Both the key bytes and the decrypted text use the platform default charset.
     */
    private static String decryptBlowfish(String hash, String key) {
        String message = hash;
        try {
            SecretKeySpec skeyspec = new SecretKeySpec(key.getBytes(),"Blowfish");
            Cipher cipher = Cipher.getInstance("Blowfish");
            cipher.init(Cipher.DECRYPT_MODE, skeyspec);

            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(hash));

            message = new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Produces "iv:ciphertext", both parts Base64, the same form decryptPassword splits on the
     * colon. The salt and passphrase are themselves decrypted with decryptBlowfish at each call.
     * On any failure the plain input is returned.
     */
    public static String encryptPassword(String input) {
        byte[] salt   = new String(decryptBlowfish("N8wb65clGCN2h9Z4T9lzdQ==", "BLOWFISH_KEY_PLACEHOLDER")).getBytes();
        String passPhrase = decryptBlowfish("hIwWNj8ba+QG/IMgzL5jp87dpqEue67B", "BLOWFISH_KEY_PLACEHOLDER");

        try {
            SecretKeySpec key = deriveKey(passPhrase.toCharArray(), salt, 40000, 128);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // No IV is given, so the cipher makes a fresh random one, and the same password
            // encrypts to different text on each call.
            cipher.init(Cipher.ENCRYPT_MODE, key);
            // The IV can only be read from the cipher's parameters after init; it is stored in
            // front of the ciphertext so decryption can rebuild it.
            AlgorithmParameters params = cipher.getParameters();
            IvParameterSpec ivParameterSpec = params.getParameterSpec(IvParameterSpec.class);
            byte[] ciphertext = cipher.doFinal(input.getBytes("UTF-8"));
            byte[] iv = ivParameterSpec.getIV();

            return Base64.getEncoder().encodeToString(iv) + ":" + Base64.getEncoder().encodeToString(ciphertext);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return input;
    }

    /**
     * Derives key bytes with PBKDF2 over HMAC-SHA512 and wraps them as an AES key; outputKeyLength
     * is in bits, so 128 gives a 16-byte AES-128 key.
     */
    private static SecretKeySpec deriveKey(char[] password, byte[] salt, int iterationCount, int outputKeyLength)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA512");
        KeySpec keySpec = new PBEKeySpec(password, salt, 40000, outputKeyLength);
        SecretKey secretKey = secretKeyFactory.generateSecret(keySpec);
        return new SecretKeySpec(secretKey.getEncoded(), "AES");
    }

    /**
     * For each reference whose target id matches a table in the same database, sets its source and
     * target tables and, for types 1 and 2, fills the relationship lists and column-name maps
     * without duplicates; other types only get the table links. Both types are stored on the
     * one-to-many side: type 1 under the source table keyed by the target, type 2 under the target
     * keyed by the source, so local columns always belong to the table that owns the map. Matching
     * uses getId, not originalId.
     */
    public static void linkTableReferences(Database database) {
        for (Table table : database.getTables()) {
            for (Reference ref : table.getReferences()) {
                for (Table remoteTable : database.getTables()) {
                    if (ref.getTargetTableId() == remoteTable.getId()) {
                        ref.setTargetTable(remoteTable);
                        ref.setSourceTable(table);
                        switch (ref.getReferenceType()) {
                            case 1:
                                /**
                                 * One To many reference
                                 */
                                if (!table.getOneToManyReferences().contains(remoteTable)) {
                                    table.getOneToManyReferences().add(remoteTable);
                                }
                                if (!remoteTable.getManyToOneReferences().contains(table)) {
                                    remoteTable.getManyToOneReferences().add(table);
                                }

                                // A column list is created the first time a table pair is seen, so
                                // later references between the same pair add to it.
                                if (table.getOneToManyReferencesLocalColumns().get(remoteTable) == null) {
                                    table.getOneToManyReferencesLocalColumns().put(remoteTable, new ArrayList<>());
                                }
                                if (table.getOneToManyReferencesRemoteColumns().get(remoteTable) == null) {
                                    table.getOneToManyReferencesRemoteColumns().put(remoteTable, new ArrayList<>());
                                }

                                String localPropertyName = null;
                                for (Property property : table.getProperties()) {
                                    // A source property id with no match leaves the name null, and
                                    // nothing is added to the columns.
                                    if (property.getId() == ref.getSourceProperty()) {
                                        localPropertyName = property.getName();
                                        break;
                                    }
                                }
                                if (localPropertyName != null && !table.getOneToManyReferencesLocalColumns().get(remoteTable).contains(localPropertyName)) {
                                    table.getOneToManyReferencesLocalColumns().get(remoteTable).add(localPropertyName);
                                }

                                String remotePropertyName = null;
                                for (Property property : remoteTable.getProperties()) {
                                    if (property.getId() == ref.getTargetProperty()) {
                                        remotePropertyName = property.getName();
                                        break;
                                    }
                                }
                                if (remotePropertyName != null && !table.getOneToManyReferencesRemoteColumns().get(remoteTable).contains(remotePropertyName)) {
                                    table.getOneToManyReferencesRemoteColumns().get(remoteTable).add(remotePropertyName);
                                }

                                break;
                            /**
                             * Many to one reference
                             */
                            case 2:
                                // Mirror of type 1: the referencing table is on the many side, and
                                // the target becomes the one-to-many owner.
                                if (!table.getManyToOneReferences().contains(remoteTable)) {
                                    table.getManyToOneReferences().add(remoteTable);
                                }
                                if (!remoteTable.getOneToManyReferences().contains(table)) {
                                    remoteTable.getOneToManyReferences().add(table);
                                }

                                remoteTable.getOneToManyReferencesLocalColumns().get(table);
                                remoteTable.getOneToManyReferencesRemoteColumns().get(table);

                                if (remoteTable.getOneToManyReferencesLocalColumns().get(table) == null) {
                                    remoteTable.getOneToManyReferencesLocalColumns().put(table, new ArrayList<>());
                                }
                                if (remoteTable.getOneToManyReferencesRemoteColumns().get(table) == null) {
                                    remoteTable.getOneToManyReferencesRemoteColumns().put(table, new ArrayList<>());
                                }

                                String sourcePropertyName = null;
                                for (Property property : table.getProperties()) {
                                    if (property.getId() == ref.getSourceProperty()) {
                                        sourcePropertyName = property.getName();
                                        break;
                                    }
                                }
                                // Example: table Order with customer_id referencing Customer.id as
                                // type 2 ends with Customer's map for Order holding local columns
                                // [id] and remote columns [customer_id].
                                if (sourcePropertyName != null && !remoteTable.getOneToManyReferencesRemoteColumns().get(table).contains(sourcePropertyName)) {
                                    remoteTable.getOneToManyReferencesRemoteColumns().get(table).add(sourcePropertyName);
                                }

                                String targetPropertyName = null;
                                for (Property property : remoteTable.getProperties()) {
                                    if (property.getId() == ref.getTargetProperty()) {
                                        targetPropertyName = property.getName();
                                        break;
                                    }
                                }
                                if (targetPropertyName != null && !remoteTable.getOneToManyReferencesLocalColumns().get(table).contains(targetPropertyName)) {
                                    remoteTable.getOneToManyReferencesLocalColumns().get(table).add(targetPropertyName);
                                }

                                break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns false and leaves the builder unchanged.
     */
    @Override
    public final boolean addArchDependencies(StringBuilder builder, int insertion, boolean kotlin) {
        return false;
    }

    /**
     * Returns false and leaves the builder unchanged.
     */
    @Override
    public final boolean editBuildScript(StringBuilder builder) {
        return false;
    }

    /**
     * Inserts one implementation line at the insertion index unless the builder already contains
     * that artifact, and returns true only when it inserted. An index below 0 or past the
     * builder's length makes insert throw.
     */
    @Override
    public final boolean addRoomRuntime(StringBuilder builder, int insertion) {
        if (builder.indexOf("'de.greenrobot:greendao") == -1) {
            builder.insert(insertion, " implementation 'de.greenrobot:greendao:2.1.0'\n");
            return true;
        }
        return false;
    }

    /**
     * Calls the callback once with the first property marked as display field, or else with the
     * table's first property; a table with no properties gets no call.
     */
    public static void visitDisplayField(Table table, PropertyCallback callback) {
        boolean displayFieldFound = false;
        for (Property property : table.getProperties()) {
            if (property.isDisplayField()) {
                displayFieldFound = true;
                callback.visitProperty(property);
                break;
            }
        }
        if (!displayFieldFound && table.getProperties().size() > 0) {
            callback.visitProperty(table.getProperties().get(0));
        }
    }
}
