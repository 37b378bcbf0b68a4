/*
 * Stand-in for the Telehub web service, which is the app maker's and can't be had here. It is a
 * small working replacement, not the real service: HTTPS on localhost with a self-signed
 * certificate, answering every dotype that HttpEnabledFrame sends from in-memory state seeded at
 * start, as XML whose elements are named by the result keys.
 *
 * By itself, from the project root: java stubs/TelehubStub.java [port]
 * The tests start it in-process with TelehubStub.start(port).
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class TelehubStub {

    public static final int PORT = 18443;
    public static final String PATH = "/telehub/ws";
    // The tests' JVM trusts this file too (javax.net.ssl.trustStore in pom.xml)
    static final String KEYSTORE = "target/telehub-stub.p12";
    static final String PASSWORD = "changeit";

    static final String APP_ID = "DRADERIA";
    static final String ACCESS_NUMBER = "85230001000";
    static final Set<String> CARD_TYPES = Set.of("prepaid", "postpaid");
    static final long CODE_LIFETIME_MS = 5 * 60 * 1000;
    static final int CODE_RETRIES = 3;

    static final String OK = "OK";
    static final String FAIL = "FAIL";

    static class Account {
        BigDecimal balance;
        final String expiryDate;

        Account(String balance, String expiryDate) {
            this.balance = new BigDecimal(balance);
            this.expiryDate = expiryDate;
        }
    }

    static class VerificationCode {
        final String code;
        final long expiresAt;
        int retries = CODE_RETRIES;

        VerificationCode(String code, long expiresAt) {
            this.code = code;
            this.expiresAt = expiresAt;
        }
    }

    private final Map<String, Account> accountsByPin = new HashMap<>();
    private final Map<String, Account> accountsByAni = new HashMap<>();
    private final Map<String, BigDecimal> cards = new HashMap<>();
    private final Set<String> usedCards = new HashSet<>();
    private final Map<String, BigDecimal> rates = new HashMap<>();
    private final Map<String, VerificationCode> codes = new HashMap<>();
    private final Map<String, String> phones = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;

    private TelehubStub() {
        seedAccount("1234", "85291234567", "25.00", "2027-12-31");
        seedAccount("5678", "85298765432", "0.00", "2027-06-30");
        seedAccount("2468", "447700900123", "12.50", "2027-03-31");
        cards.put("100010001000", new BigDecimal("10.00"));
        cards.put("200020002000", new BigDecimal("20.00"));
        cards.put("500050005000", new BigDecimal("50.00"));
        rates.put("1", new BigDecimal("0.02"));
        rates.put("44", new BigDecimal("0.10"));
        rates.put("447", new BigDecimal("0.25"));
        rates.put("852", new BigDecimal("0.05"));
        rates.put("8529", new BigDecimal("0.08"));
        rates.put("86", new BigDecimal("0.06"));
    }

    private void seedAccount(String pin, String ani, String balance, String expiryDate) {
        Account account = new Account(balance, expiryDate);
        accountsByPin.put(pin, account);
        accountsByAni.put(ani, account);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : PORT;
        start(port);
        System.out.println("Telehub stand-in listening on https://localhost:" + port + PATH);
    }

    public static TelehubStub start(int port) throws Exception {
        TelehubStub stub = new TelehubStub();
        stub.server = HttpsServer.create(new InetSocketAddress("localhost", port), 0);
        stub.server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        stub.server.createContext(PATH, stub::handle);
        stub.server.start();
        return stub;
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * What the SMS of the last dotype=5 request for aniNo would have carried.
     */
    public synchronized String sentCode(String aniNo) {
        return codes.get(aniNo).code;
    }

    private static SSLContext sslContext() throws Exception {
        File file = new File(KEYSTORE);
        if (!file.exists()) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                    "-genkeypair", "-alias", "telehub", "-keyalg", "RSA", "-keysize", "2048",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1",
                    "-validity", "3650", "-storetype", "PKCS12", "-keystore", KEYSTORE,
                    "-storepass", PASSWORD, "-keypass", PASSWORD).inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not create " + KEYSTORE);
            }
        }

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // The app encodes every query value as ISO-8859-1
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], StandardCharsets.ISO_8859_1),
                    parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.ISO_8859_1) : "");
        }

        Map<String, String> answer;
        if (!APP_ID.equals(query.get("appID")) || !ACCESS_NUMBER.equals(query.get("accessNo"))) {
            answer = result(FAIL, "Unknown application or access number");
        } else {
            synchronized (this) {
                answer = answer(query);
            }
        }

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Response>");
        for (Map.Entry<String, String> item : answer.entrySet()) {
            String text = item.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
            xml.append('<').append(item.getKey()).append('>').append(text).append("</").append(item.getKey()).append('>');
        }
        byte[] body = xml.append("</Response>").toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Map<String, String> answer(Map<String, String> query) {
        String aniNo = query.getOrDefault("aniNo", "");
        String smsVcode = query.getOrDefault("smsVcode", "");
        Account account = accountsByAni.get(query.getOrDefault("calling", ""));

        switch (query.getOrDefault("dotype", "")) {
            case "1": {
                Account bound = accountsByPin.get(query.getOrDefault("phonePin", ""));
                if (bound == null) {
                    return result(FAIL, "Wrong PIN");
                }
                if (!isPlausibleNumber(aniNo)) {
                    return result(FAIL, "Invalid ANI " + aniNo);
                }
                accountsByAni.put(aniNo, bound);
                return accountResult(bound, "ANI " + aniNo + " bound");
            }
            case "2": {
                BigDecimal rate = rateOf(query.getOrDefault("called", ""));
                return rate == null ? result(FAIL, "No rate for this number") : rateResult(rate);
            }
            case "3":
                return account == null ? result(FAIL, "Number not registered") : accountResult(account, "Balance");
            case "4": {
                String card = query.getOrDefault("topupCard", "");
                BigDecimal value = cards.get(card);
                if (account == null) {
                    return result(FAIL, "Number not registered");
                }
                if (value == null) {
                    return result(FAIL, "Unknown card");
                }
                if (!usedCards.add(card)) {
                    return result(FAIL, "Card already used");
                }
                account.balance = account.balance.add(value);
                return accountResult(account, "Top-up of " + value);
            }
            case "5": {
                if (!isPlausibleNumber(aniNo)) {
                    return result(FAIL, "Invalid ANI " + aniNo);
                }
                String code = String.format("%06d", random.nextInt(1000000));
                codes.put(aniNo, new VerificationCode(code, System.currentTimeMillis() + CODE_LIFETIME_MS));
                System.out.println("SMS to " + aniNo + ": verification code " + code);
                return result(OK, "Verification code sent");
            }
            case "6": {
                VerificationCode code = validCode(aniNo);
                if (code == null) {
                    return result(FAIL, "No valid verification code");
                }
                Map<String, String> result;
                if (code.code.equals(smsVcode)) {
                    result = result(OK, "Verification code accepted");
                } else {
                    code.retries--;
                    result = result(FAIL, "Wrong verification code");
                }
                result.put("Retries", String.valueOf(code.retries));
                result.put("EffectiveTime", String.valueOf(Math.max(0, (code.expiresAt - System.currentTimeMillis()) / 1000)));
                return result;
            }
            case "7":
                if (!isPlausibleNumber(aniNo)) {
                    return result(FAIL, "Invalid ANI " + aniNo);
                }
                return CARD_TYPES.contains(query.getOrDefault("cardType", "")) ? result(OK, "Valid ANI") : result(FAIL, "Unknown card type");
            case "8": {
                Map<String, String> result = new LinkedHashMap<>();
                result.put("Status", isPlausibleNumber(aniNo) ? OK : FAIL);
                System.out.println("SIP registration of " + aniNo + " with code " + smsVcode + ": " + result.get("Status"));
                return result;
            }
            case "9": {
                if (validCode(aniNo) != null) {
                    return result(FAIL, "A verification code sent earlier is still valid");
                }
                return isPlausibleNumber(aniNo) ? result(OK, "A verification code may be sent") : result(FAIL, "Invalid ANI " + aniNo);
            }
            case "11": {
                if (!phones.containsKey(aniNo)) {
                    return result(FAIL, "No VoIP phone for " + aniNo);
                }
                Map<String, String> result = result(OK, "VoIP phone");
                result.put("Code", phones.get(aniNo));
                return result;
            }
            case "12":
            case "13": {
                VerificationCode code = validCode(aniNo);
                if (code == null || !code.code.equals(smsVcode)) {
                    return result(FAIL, "Verification code wrong or expired");
                }
                boolean create = query.get("dotype").equals("12");
                if (create == phones.containsKey(aniNo)) {
                    return result(FAIL, create ? "VoIP phone exists already" : "No VoIP phone for " + aniNo);
                }
                String old = phones.get(aniNo);
                String phone;
                do {
                    phone = String.format("%08d", random.nextInt(100000000));
                } while (phone.equals(old));
                phones.put(aniNo, phone);
                return result(OK, create ? "VoIP phone created" : "VoIP phone renewed");
            }
            case "20":
            case "21": {
                BigDecimal callbackRate = rateOf(query.getOrDefault("callbackNo", ""));
                BigDecimal calledRate = rateOf(query.getOrDefault("called", ""));
                if (callbackRate == null || calledRate == null) {
                    return result(FAIL, "No rate for this number");
                }
                if (query.get("dotype").equals("21")) {
                    if (account == null || account.balance.signum() <= 0) {
                        return result(FAIL, "No balance");
                    }
                    System.out.println("Callback call from " + query.get("calling") + ": "
                            + query.get("callbackNo") + " to " + query.get("called"));
                }
                return rateResult(callbackRate.add(calledRate));
            }
            default:
                return result(FAIL, "Unknown dotype");
        }
    }

    // aniNo's verification code while it is still valid, else null
    private VerificationCode validCode(String aniNo) {
        VerificationCode code = codes.get(aniNo);
        return code != null && code.retries > 0 && System.currentTimeMillis() < code.expiresAt ? code : null;
    }

    private static boolean isPlausibleNumber(String number) {
        return number.matches("[0-9]{8,15}");
    }

    // The rate of the longest prefix of number in the table, or null when none matches
    private BigDecimal rateOf(String number) {
        for (int length = number.length(); length > 0; length--) {
            BigDecimal rate = rates.get(number.substring(0, length));
            if (rate != null) {
                return rate;
            }
        }
        return null;
    }

    private static Map<String, String> result(String status, String description) {
        Map<String, String> result = new LinkedHashMap<>();
        result.put("Status", status);
        result.put("Description", description);
        return result;
    }

    private static Map<String, String> accountResult(Account account, String description) {
        Map<String, String> result = result(OK, description);
        result.put("Balance", account.balance.toPlainString());
        result.put("ExpiryDate", account.expiryDate);
        return result;
    }

    private static Map<String, String> rateResult(BigDecimal rate) {
        Map<String, String> result = result(OK, "Rate per minute");
        result.put("Rate", rate.toPlainString());
        return result;
    }
}
