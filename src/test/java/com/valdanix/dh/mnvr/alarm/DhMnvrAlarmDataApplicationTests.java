/*
 * Boots the whole service on a random port and checks it end to end. Before the context starts,
 * the test brings up an embedded FTP server rooted in a temp directory and an HTTP endpoint that
 * records every posted MultimediaData, and it points the service's properties at both. The tests
 * then check three things: the organization tree written at start-up and on the scheduled refresh,
 * alarms posted over HTTP, and alarms fed straight into the SDK callback, which should forward the
 * FTP files lying inside an alarm's time window.
 */
package com.valdanix.dh.mnvr.alarm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.valdanix.common.protocol.DateUtil;
import com.valdanix.device.data.dto.MultimediaData;
import com.valdanix.dh.mnvr.alarm.sdk.DPSDKAlarmCallback;
import com.valdanix.dh.mnvr.alarm.service.DeviceService;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.scheduling.config.CronTask;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;
import org.springframework.test.context.DynamicPropertyRegistry;
import org.springframework.test.context.DynamicPropertySource;

/**
 * The service on the DPSDK stand-in, with Redis on this machine, an in-process FTP server and a local
 * HTTP endpoint standing for the multimedia service.
 */
@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT)
class DhMnvrAlarmDataApplicationTests {

    /**
     * Static because properties() runs before any instance exists; it is both the FTP user's home
     * and the folder for organization.xml.
     */
    static Path dir;
    static HttpServer multimedia;
    /**
     * The HTTP server adds to this on its own thread while test methods read it, so it has to be a
     * thread-safe list.
     */
    static List<MultimediaData> received = new CopyOnWriteArrayList<>();

    @Autowired
    DeviceService deviceService;
    @Autowired
    DPSDKAlarmCallback callback;
    @Autowired
    TestRestTemplate rest;

    /**
     * Runs before the Spring context is built, so both servers must already be listening when
     * their ports are registered; the suppliers are read later, once the servers are started.
     */
    @DynamicPropertySource
    static void properties(DynamicPropertyRegistry registry) throws Exception {
        dir = Files.createTempDirectory("alarm");
        // IDpsdkCore reads the tree from the file this property names each time a group load is
        // requested.
        System.setProperty("dpsdk.groupFile", "stubs/groups.xml");
        startMultimedia(0);
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        // Port 0 lets the OS pick a free port; the supplier on the ftp.port line reads the real
        // port back after start().
        listener.setPort(0);
        factory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("ftpuser");
        user.setPassword("secret");
        // Files that putAlarmFiles writes under dir are the ones the service sees over FTP.
        user.setHomeDirectory(dir.toString());
        factory.getUserManager().save(user);
        factory.createServer().start();
        registry.add("organizationFile", () -> dir.resolve("organization.xml").toString());
        // With Eureka off, the simple discovery entry below gives the URI that the Feign client
        // finds under vehic-multimedia.
        registry.add("eureka.client.enabled", () -> false);
        registry.add("spring.cloud.discovery.client.simple.instances.vehic-multimedia[0].uri",
                () -> "http://localhost:" + multimedia.getAddress().getPort());
        registry.add("ftp.ip", () -> "127.0.0.1");
        registry.add("ftp.port", () -> factory.getListener("default").getPort());
        registry.add("ftp.password", () -> "secret");
    }

    /**
     * Takes 0 for a free port at start-up, or the old port on a restart so that the registered URI
     * stays valid.
     */
    static void startMultimedia(int port) throws Exception {
        multimedia = HttpServer.create(new InetSocketAddress(port), 0);
        multimedia.createContext("/vehic/multimedia/process", exchange -> {
            received.add(new ObjectMapper().readValue(exchange.getRequestBody(), MultimediaData.class));
            // A length of -1 sends a 200 with no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        multimedia.start();
    }

    @BeforeEach
    void clear() {
        // received is static and shared, so it is cleared to keep items from one test out of the
        // next.
        received.clear();
    }

    // Start-up and refresh of the organization tree

    @Test
    void startUpWritesTheTreeAndMapsEachDevice() throws Exception {
        // Start-up must have copied the tree byte for byte into organizationFile.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/groups.xml")), Files.readAllBytes(dir.resolve("organization.xml")));
        assertEquals("MNVR0001", deviceService.getDeviceName("1000001"));
        assertEquals("MNVR0002", deviceService.getDeviceName("1000002"));
        assertEquals("MNVR0003", deviceService.getDeviceName("1000003"));
    }

    @Test
    void refreshRunsEveryHalfHourAndLoadsTheTreeAgain(@Autowired ScheduledTaskHolder holder) throws Exception {
        // Finds the cron task whose description ends in DeviceService.loadDevices; get() fails the
        // test if none is scheduled.
        CronTask task = holder.getScheduledTasks().stream().map(ScheduledTask::getTask)
                .filter(t -> t.toString().endsWith("DeviceService.loadDevices")).map(CronTask.class::cast).findFirst().get();
        // The six fields mean second 0 of every minute divisible by 30, so the task runs twice an
        // hour.
        assertEquals("0 */30 * * * ?", task.getExpression());
        // Adds device 1000004 to the tree just before the closing Devices tag, then points the SDK
        // at that new copy.
        String tree = new String(Files.readAllBytes(Paths.get("stubs/groups.xml")))
                .replace("</Devices>", "<Device id=\"1000004\" registDeviceCode=\"MNVR0004\"/></Devices>");
        System.setProperty("dpsdk.groupFile", Files.write(dir.resolve("groups.xml"), tree.getBytes()).toString());
        try {
            // Runs the scheduled runnable directly rather than waiting up to half an hour.
            task.getRunnable().run();
            assertEquals(tree, new String(Files.readAllBytes(dir.resolve("organization.xml"))));
            assertEquals("MNVR0004", deviceService.getDeviceName("1000004"));
        } finally {
            // Restores the tree and reloads it, so that organization.xml and the device map match
            // stubs/groups.xml again for the other tests.
            System.setProperty("dpsdk.groupFile", "stubs/groups.xml");
            task.getRunnable().run();
        }
    }

    @Test
    void brokenTreeFileKeepsTheOldMap() throws Exception {
        // The truncated XML cannot be parsed, and the earlier mapping for 1000002 must still
        // answer afterwards.
        deviceService.refreshDevices(Files.write(dir.resolve("broken.xml"), "<Organization><Devices>".getBytes()).toString());
        assertEquals("MNVR0002", deviceService.getDeviceName("1000002"));
    }

    // HTTP alarm

    @Test
    void httpAlarmIsForwardedUnderTheAllInOneId() {
        // The request names the device by MNVR0002; the forwarded deviceId is "vehic", then id
        // 1000002, then 25 zeros, 37 characters in all.
        Map<?, ?> answer = rest.postForObject("/device/dh/mnvr/alarm/process", data("MNVR0002"), Map.class);
        assertEquals(true, answer.get("success"));
        assertEquals("vehic1000002" + "0".repeat(25), received.get(0).getDeviceId());
        // The base64 payload is forwarded unchanged.
        assertEquals("YWI=", received.get(0).getData());
    }

    @Test
    void httpAlarmAnswersFailureWithoutTheMultimediaService() throws Exception {
        int port = multimedia.getAddress().getPort();
        // Stopping the endpoint makes the Feign call fail; the service must turn that failure into
        // success=false with the connection error in the message.
        multimedia.stop(0);
        try {
            Map<?, ?> answer = rest.postForObject("/device/dh/mnvr/alarm/process", data("MNVR0002"), Map.class);
            assertEquals(false, answer.get("success"));
            assertTrue(answer.get("message").toString().contains("Connection refused"));
        } finally {
            // Restarts on the same port, which the discovery URI still names.
            startMultimedia(port);
        }
    }

    @Test
    void httpAlarmOfAnUnknownDeviceAnswersFailure() {
        // MNVR0009 is not in the tree, so the service answers failure before posting anything.
        Map<?, ?> answer = rest.postForObject("/device/dh/mnvr/alarm/process", data("MNVR0009"), Map.class);
        assertEquals(false, answer.get("success"));
        assertEquals(0, received.size());
    }

    private MultimediaData data(String deviceId) {
        MultimediaData data = new MultimediaData();
        data.setDeviceId(deviceId);
        data.setFileName("a.jpg");
        data.setData("YWI=");
        return data;
    }

    // DSS external alarm

    @Test
    void externalAlarmForwardsTheFtpFilesOfItsWindow() throws Exception {
        // The window runs from start to start+1800 s; in.jpg, at start+10 min, lies inside it and
        // out.jpg, at start−10 min, before it, so only in.jpg should arrive.
        long start = putAlarmFiles();
        // Dividing by 1000 turns milliseconds into the seconds the callback takes.
        alarm("1000001$1$0$0", 1, start / 1000);
        alarm("1000001$1$0$0", 2, start / 1000 + 1800);
        assertEquals(1, received.size());
        assertEquals("vehic1000001" + "0".repeat(25), received.get(0).getDeviceId());
        assertEquals("in.jpg", received.get(0).getFileName());
        // PICTURE holds CR LF, 0 and 0xff, so these bytes match only if the file travels and is
        // base64-encoded without any change.
        assertArrayEquals(PICTURE, Base64.getDecoder().decode(received.get(0).getData()));
    }

    @Test
    void otherEventTypeForwardsNothing() throws Exception {
        long start = putAlarmFiles();
        alarm("1000001$1$0$0", 1, start / 1000);
        // Event type 3 in place of 2 closes no window, so nothing is sent.
        alarm("1000001$1$0$0", 3, start / 1000 + 1800);
        assertEquals(0, received.size());
    }

    @Test
    void endWithoutStartForwardsNothing() {
        // Camera 1000009 had no earlier event, so event type 2 has no window and forwards nothing.
        alarm("1000009$1$0$0", 2, 1765000000);
        assertEquals(0, received.size());
    }

    private static final byte[] PICTURE = {'a', 'b', '\r', '\n', 'c', 'd', 0, (byte) 0xff};

    /** Puts one file inside and one before a window that starts an hour ago; returns its start. */
    private long putAlarmFiles() throws Exception {
        // Rounds now down to the whole minute and goes back an hour; for example, 10:37:42.5
        // becomes 10:37:00 and then 09:37:00.
        long start = System.currentTimeMillis() / 60000 * 60000 - 3600000;
        // The files go under dh/MNVR0001/<yyyyMMdd of start>/Alarm in the FTP home.
        Path folder = Files.createDirectories(dir.resolve("dh/MNVR0001/" + DateUtil.format(new Date(start), "yyyyMMdd") + "/Alarm"));
        // The modification time, not the name, places each file: in.jpg is set 600000 ms (10 min)
        // after start and out.jpg 10 min before it.
        Files.setLastModifiedTime(Files.write(folder.resolve("in.jpg"), PICTURE), FileTime.fromMillis(start + 600000));
        Files.setLastModifiedTime(Files.write(folder.resolve("out.jpg"), PICTURE), FileTime.fromMillis(start - 600000));
        return start;
    }

    private void alarm(String cameraId, int eventType, long time) {
        byte[] none = new byte[0];
        // Calls the callback on the test thread with handle 1, alarm type 2, level 0 and empty
        // byte arrays, passing only the camera id, the event type and the time in seconds.
        callback.invoke(1, none, 0, cameraId.getBytes(), none, none, none, none, 2, eventType, 0, time, none, 0, none, 0);
    }
}
