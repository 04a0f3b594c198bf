/*
 * Seeds the in-memory store and serves the controller through the stub API gateway on a free port.
 * It then checks over HTTP that the popular-position query answers status true with the two
 * popular names in seed order.
 */
package kd.tdc.tsm.webapi.talentpositionmatch;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpServer;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Scanner;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.openapi.gateway.ApiGateway;
import kd.bos.orm.MemoryStore;

/**
 * 人岗匹配接口经替身 API 网关的调用
 */
class TalentPositionMatchControllerTest {

    @Test
    void popularPositionsAnswerThroughGateway() throws Exception {
        MemoryStore.fill("stubs/data/seed.json");
        // Port 0 lets the system pick a free port, and the bound port is read back from
        // getAddress.
        HttpServer server = ApiGateway.start(TalentPositionMatchController.class, 0);
        try (InputStream in = new URL("http://localhost:" + server.getAddress().getPort() + "/tsm/positions?popular=true")
                .openStream()) {
            // The \\A delimiter makes the Scanner return the whole body as one token.
            JSONObject answer = JSON.parseObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            assertEquals(true, answer.getBoolean("status"));
            assertEquals(Arrays.asList("Java开发工程师", "数据分析师"),
                    answer.getJSONArray("data").stream().map(position -> ((JSONObject) position).getString("name"))
                            .collect(Collectors.toList()));
        } finally {
            // Done in finally, so the server stops even when an assertion fails.
            server.stop(0);
        }
    }
}
