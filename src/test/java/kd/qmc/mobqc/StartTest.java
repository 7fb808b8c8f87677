/*
 * Runs the mobile host's main entry with the sample data file and the home page form, and captures
 * everything it prints. It then checks that the home page was shown and that the plugin set
 * today's to-do end date.
 */
package kd.qmc.mobqc;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

import kd.bos.host.MobileHost;

/**
 * 启动：按平台的方式打开首页并打印插件设置的结果
 */
class StartTest {

    @Test
    void startOpensHomePageAndPrintsWhatThePluginSet() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is swapped for a UTF-8 buffer so the printed lines can be searched. The
        // finally block puts the real stream back even if main throws.
        System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
        try {
            MobileHost.reset();
            MobileHost.main(new String[] {"stubs/data/sample.json", "mobqc_homepage"});
        } finally {
            System.setOut(out);
        }
        String text = printed.toString(StandardCharsets.UTF_8);
        // Formatted with the same yyyy-MM-dd pattern, so the expected text is today's date at the
        // last second of the day.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertTrue(text.contains("form mobqc_homepage"), text);
        assertTrue(text.contains("todobusiness_enddate=" + today + " 23:59:59"), text);
    }
}
