/*
 * Stand-in for the care server the app talks to (it can't be had here): a small working
 * replacement on loopback, where NetworkURL points. It is seeded from a data file of nurses,
 * patients and devices (care-data.txt beside it, photos from img/) and keeps every change in
 * memory while it runs: it checks logins, lists a nurse's patients, binds devices to patients and
 * answers their alarm limits, stores bed numbers, alarm limits, new passwords and uploaded photos,
 * and serves stored photos. Its bot endpoint stands in for the chat model: the reply is computed
 * from the messages it is sent. Replies are the JSON that ParseHttpData reads.
 *
 * Start: java stubs/server/careserver/CareServer.java [port] [data file]
 */
package careserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CareServer {

    static class Nurse {
        String num, pwd, name;
        int sex, age, status;
    }

    static class Patient {
        int id, sex, age, status, alarm;
        String nurse, name, bed, pathogeny, allergy, img = "", imgPath = "", mac = "";
    }

    static class Device {
        String alarmT, alarmH;
    }

    private final Map<String, Nurse> nurses = new LinkedHashMap<>();
    private final Map<Integer, Patient> patients = new LinkedHashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Map<String, byte[]> photos = new HashMap<>();
    private final HttpServer http;

    public CareServer(int port, Path data) throws IOException {
        load(data);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/nurse/login", ex -> reply(ex, login(fields(ex))));
        http.createContext("/nurse/patients", ex -> reply(ex, patients(fields(ex))));
        http.createContext("/nurse/patMateDevice", ex -> reply(ex, mate(fields(ex))));
        http.createContext("/nurse/setPatBed", ex -> reply(ex, bed(fields(ex))));
        http.createContext("/nurse/setPwd", ex -> reply(ex, pwd(fields(ex))));
        http.createContext("/nurse/setPatImg", ex -> reply(ex, upload(ex)));
        http.createContext("/device/setAlarm", ex -> reply(ex, alarm(fields(ex))));
        http.createContext("/bot/chat", ex -> reply(ex, bot(body(ex))));
        http.createContext("/img/", this::photo);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18090;
        Path data = Paths.get(args.length > 1 ? args[1] : "stubs/server/care-data.txt");
        new CareServer(port, data).start();
        System.out.println("care server on http://127.0.0.1:" + port);
    }

    // 数据文件：每行一条记录，字段以 | 分隔，# 开头为注释
    private void load(Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            String[] f = line.split("\\|", -1);
            if (line.startsWith("nurse|")) {
                Nurse n = new Nurse();
                n.num = f[1];
                n.pwd = f[2];
                n.name = f[3];
                n.sex = Integer.parseInt(f[4]);
                n.age = Integer.parseInt(f[5]);
                n.status = Integer.parseInt(f[6]);
                nurses.put(n.num, n);
            } else if (line.startsWith("patient|")) {
                Patient p = new Patient();
                p.id = Integer.parseInt(f[1]);
                p.nurse = f[2];
                p.name = f[3];
                p.sex = Integer.parseInt(f[4]);
                p.age = Integer.parseInt(f[5]);
                p.status = Integer.parseInt(f[6]);
                p.bed = f[7];
                p.pathogeny = f[8];
                p.allergy = f[9];
                p.mac = f[10];
                if (!f[11].isEmpty()) {
                    p.img = f[11].substring(f[11].indexOf("id") + 2);
                    p.imgPath = "img/" + f[11];
                    photos.put(f[11], Files.readAllBytes(data.resolveSibling("img").resolve(f[11])));
                }
                patients.put(p.id, p);
            } else if (line.startsWith("device|")) {
                Device d = new Device();
                d.alarmT = f[2];
                d.alarmH = f[3];
                devices.put(f[1], d);
            }
        }
    }

    private String login(Map<String, String> in) {
        Nurse n = nurses.get(in.get("nurse_num"));
        if (n == null || !n.pwd.equals(in.get("nurse_pwd"))) {
            return "{\"code\":1}";
        }
        return "{\"code\":0,\"nurse\":{\"nurse_num\":" + q(n.num) + ",\"nurse_pwd\":" + q(n.pwd) + ",\"nurse_name\":" + q(n.name)
                + ",\"nurse_sex\":" + n.sex + ",\"nurse_age\":" + n.age + ",\"nurse_status\":" + n.status + "}}";
    }

    private String patients(Map<String, String> in) {
        if (!nurses.containsKey(in.get("nurse_num"))) {
            return "{\"code\":1}";
        }
        List<String> list = new ArrayList<>();
        for (Patient p : patients.values()) {
            if (p.nurse.equals(in.get("nurse_num"))) {
                list.add("{\"pat_id\":" + p.id + ",\"pat_name\":" + q(p.name) + ",\"pat_sex\":" + p.sex + ",\"pat_age\":" + p.age
                        + ",\"pat_status\":" + p.status + ",\"bed_number\":" + q(p.bed) + ",\"pathogeny\":" + q(p.pathogeny)
                        + ",\"drug_allergy\":" + q(p.allergy) + ",\"dev_mac\":" + q(p.mac) + ",\"alarm_status\":" + p.alarm
                        + ",\"pat_img\":" + q(p.img) + ",\"img_path\":" + q(p.imgPath) + "}");
            }
        }
        return "{\"code\":0,\"patients\":[" + String.join(",", list) + "]}";
    }

    // 设备与病人配对：10 成功，1 护士不存在，2 病人不存在，3 设备未登记，4 设备属于其他护士的病人，0 请求不全
    private String mate(Map<String, String> in) {
        String mac = in.get("dev_mac");
        if (mac == null || in.get("pat_id") == null) {
            return "{\"code\":0}";
        }
        Patient p = patient(in);
        if (!nurses.containsKey(in.get("nurse_num"))) {
            return "{\"code\":1}";
        }
        if (p == null) {
            return "{\"code\":2}";
        }
        Device d = devices.get(mac);
        if (d == null) {
            return "{\"code\":3}";
        }
        for (Patient other : patients.values()) {
            if (mac.equals(other.mac) && other != p) {
                if (!other.nurse.equals(p.nurse)) {
                    return "{\"code\":4}";
                }
                other.mac = "";
            }
        }
        p.mac = mac;
        return "{\"code\":10,\"alarm_t\":" + q(d.alarmT) + ",\"alarm_h\":" + q(d.alarmH) + "}";
    }

    private String bed(Map<String, String> in) {
        Patient p = patient(in);
        if (p == null || in.get("bed_number") == null) {
            return "{\"code\":1}";
        }
        p.bed = in.get("bed_number");
        return "{\"code\":0}";
    }

    private String pwd(Map<String, String> in) {
        Nurse n = nurses.get(in.get("nurse_num"));
        String pwd = in.get("nurse_pwd");
        if (n == null || pwd == null || pwd.isEmpty()) {
            return "{\"code\":1}";
        }
        n.pwd = pwd;
        return "{\"code\":0}";
    }

    // 报警值：1 成功，0 设备未登记
    private String alarm(Map<String, String> in) {
        Device d = devices.get(in.get("dev_mac"));
        if (d == null || in.get("alarm_t") == null || in.get("alarm_h") == null) {
            return "{\"code\":0}";
        }
        d.alarmT = in.get("alarm_t");
        d.alarmH = in.get("alarm_h");
        return "{\"code\":1}";
    }

    // multipart 上传，文件名为 病人ID + "id" + 原文件名
    private String upload(HttpExchange ex) throws IOException {
        byte[] body = ex.getRequestBody().readAllBytes();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        String text = new String(body, StandardCharsets.ISO_8859_1);
        Matcher m = Pattern.compile("filename=\"(\\d+)id([^\"]+)\"").matcher(text);
        int start = text.indexOf("\r\n\r\n");
        int end = text.lastIndexOf("\r\n" + boundary + "--");
        if (!m.find() || start < 0 || end < start) {
            return "{\"code\":1}";
        }
        Patient p = patients.get(Integer.parseInt(m.group(1)));
        if (p == null) {
            return "{\"code\":1}";
        }
        String file = m.group(1) + "id" + new String(m.group(2).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
        byte[] img = new byte[end - start - 4];
        System.arraycopy(body, start + 4, img, 0, img.length);
        photos.put(file, img);
        p.img = file.substring(file.indexOf("id") + 2);
        p.imgPath = "img/" + file;
        return "{\"code\":0}";
    }

    private void photo(HttpExchange ex) throws IOException {
        byte[] img = photos.get(ex.getRequestURI().getPath().substring("/img/".length()));
        if (img == null) {
            ex.sendResponseHeaders(404, -1);
        } else {
            ex.getResponseHeaders().set("Content-Type", "image/png");
            ex.sendResponseHeaders(200, img.length);
            ex.getResponseBody().write(img);
        }
        ex.close();
    }

    // 对话机器人的替身：回复由收到的消息算出
    private String bot(String in) {
        Matcher m = Pattern.compile("\\{\"role\":\"((?:\\\\.|[^\"\\\\])*)\",\"content\":\"((?:\\\\.|[^\"\\\\])*)\"}").matcher(in);
        int asked = 0;
        String last = null;
        while (m.find()) {
            if (m.group(1).equals("user")) {
                asked++;
                last = unescape(m.group(2));
            }
        }
        if (last == null) {
            return "{\"error_code\":1}";
        }
        return "{\"result\":" + q("这是您的第" + asked + "个问题：“" + last + "”。共" + last.length() + "个字。") + "}";
    }

    private Patient patient(Map<String, String> in) {
        try {
            Patient p = patients.get(Integer.parseInt(in.get("pat_id")));
            return p != null && p.nurse.equals(in.get("nurse_num")) ? p : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    // 请求体是一层对象，值都是字符串
    private static Map<String, String> fields(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<>();
        Matcher m = Pattern.compile("\"(\\w+)\":\"((?:\\\\.|[^\"\\\\])*)\"").matcher(body(ex));
        while (m.find()) {
            map.put(m.group(1), unescape(m.group(2)));
        }
        return map;
    }

    private static void reply(HttpExchange ex, String json) throws IOException {
        byte[] out = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String unescape(String s) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if (n == 'u' && i + 4 < s.length()) {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : n == 't' ? '\t' : n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String q(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
