package kd.bos.openapi.gateway;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.ParserConfig;
import com.alibaba.fastjson.util.TypeUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.openapi.common.custom.annotation.ApiController;
import kd.bos.openapi.common.custom.annotation.ApiGetMapping;
import kd.bos.openapi.common.custom.annotation.ApiParam;
import kd.bos.openapi.common.custom.annotation.ApiPostMapping;
import kd.bos.openapi.common.custom.annotation.ApiRequestBody;
import kd.bos.openapi.common.result.CustomApiResult;
import kd.bos.orm.MemoryStore;

/**
 * 替身：业务平台的 API 网关，JDK 自带的 HTTP 服务，只监听本机，端口取自设置 tsm.port（默认 8080）。
 * 启动时从数据文件（设置 tsm.data，默认 stubs/data/seed.json）装入替身数据库，注册命令行指定的控制器类：
 * 每个 @ApiGetMapping/@ApiPostMapping 方法的路径为控制器前缀加方法路径，@ApiParam 取自查询串，
 * @ApiRequestBody 取自 JSON 请求体，返回 CustomApiResult 的 JSON；KDBizException 返回 status false 与其消息。
 */
public class ApiGateway {
    private static final Log LOG = LogFactory.getLog(ApiGateway.class);

    public static void main(String[] args) throws Exception {
        MemoryStore.fill(System.getProperty("tsm.data", "stubs/data/seed.json"));
        HttpServer server = start(Class.forName(args[0]), Integer.parseInt(System.getProperty("tsm.port", "8080")));
        LOG.info("API 网关已启动：http://localhost:{}", server.getAddress().getPort());
    }

    public static HttpServer start(Class<?> controllerClass, int port) throws Exception {
        Object controller = controllerClass.getDeclaredConstructor().newInstance();
        String prefix = controllerClass.getAnnotation(ApiController.class).value();
        Map<String, Method> routes = new HashMap<>();
        for (Method method : controllerClass.getMethods()) {
            if (method.isAnnotationPresent(ApiGetMapping.class)) {
                routes.put("GET " + prefix + method.getAnnotation(ApiGetMapping.class).value(), method);
            }
            if (method.isAnnotationPresent(ApiPostMapping.class)) {
                routes.put("POST " + prefix + method.getAnnotation(ApiPostMapping.class).value(), method);
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            Method method = routes.get(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath());
            int code = 200;
            Object result;
            try {
                if (method == null) {
                    code = 404;
                    result = CustomApiResult.fail("接口不存在");
                } else {
                    result = method.invoke(controller, bind(method, exchange));
                }
            } catch (Exception e) {
                Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
                if (!(cause instanceof KDBizException)) {
                    code = 500;
                    LOG.warn("接口调用失败：{}", exchange.getRequestURI(), cause);
                }
                result = CustomApiResult.fail(String.valueOf(cause.getMessage()));
            }
            byte[] body = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    /** 按参数注解绑定：查询串参数转换为参数类型（缺省的基本类型取其默认值），请求体按泛型参数类型解析 */
    private static Object[] bind(Method method, HttpExchange exchange) throws Exception {
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.put(URLDecoder.decode(parts[0], "UTF-8"), parts.length > 1 ? URLDecoder.decode(parts[1], "UTF-8") : "");
        }
        String body = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8))
                .lines().collect(Collectors.joining("\n"));
        Parameter[] parameters = method.getParameters();
        Object[] args = new Object[parameters.length];
        for (int i = 0; i < parameters.length; i++) {
            Class<?> type = parameters[i].getType();
            if (parameters[i].isAnnotationPresent(ApiRequestBody.class)) {
                args[i] = JSON.parseObject(body, parameters[i].getParameterizedType());
            } else {
                String value = query.get(parameters[i].getAnnotation(ApiParam.class).value());
                args[i] = value == null && type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0)
                        : TypeUtils.cast(value, parameters[i].getParameterizedType(), ParserConfig.getGlobalInstance());
            }
        }
        return args;
    }
}
