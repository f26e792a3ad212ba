/*
 * Exercises the generated DataEventSourceService stubs over a real loopback Netty server. Each
 * call test starts a server with some service, streams RawDataEvent messages through a client
 * stub, then waits on a one-shot latch until the call completes or fails. Server-side payloads and
 * client-side responses go into shared lists that the assertions read afterwards. The descriptor
 * test inspects only the protobuf schema and starts no server.
 */
package com.huawei.nce.collector.aoto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.protobuf.ByteString;
import com.google.protobuf.Descriptors;

import io.grpc.BindableService;
import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.Status;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.protobuf.ProtoMethodDescriptorSupplier;
import io.grpc.protobuf.ProtoServiceDescriptorSupplier;
import io.grpc.stub.StreamObserver;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;

public class DataEventSourceServiceGrpcTest {

    private Server server;
    private ManagedChannel channel;

    /**
     * These are written from gRPC threads and read by the test thread after the latch opens, which
     * is why they are copy-on-write lists.
     */
    private final List<ByteString> served = new CopyOnWriteArrayList<>();
    private final List<UniconnectorGrpcDialout.PushedResponse> responses = new CopyOnWriteArrayList<>();
    /**
     * The latch has a count of one because each test makes at most one push, and either
     * onCompleted or onError on the client opens it.
     */
    private final CountDownLatch done = new CountDownLatch(1);
    /**
     * The client's onError sets this before counting down the latch, so a test that reads it after
     * await sees the error; it stays null when the call completes normally.
     */
    private volatile Throwable failure;

    /** Answers one PushedResponse per RawDataEvent and completes when the client does. */
    private class AckingService extends DataEventSourceServiceGrpc.DataEventSourceServiceImplBase {
        @Override
        public StreamObserver<UniconnectorGrpcDialout.RawDataEvent> pushDataEvent(
                StreamObserver<UniconnectorGrpcDialout.PushedResponse> responseObserver) {
            return new StreamObserver<UniconnectorGrpcDialout.RawDataEvent>() {
                @Override
                public void onNext(UniconnectorGrpcDialout.RawDataEvent event) {
                    // The payload is stored before the acknowledgement is sent, so each event
                    // yields one PushedResponse; for example, two events yield two responses.
                    served.add(event.getData());
                    responseObserver.onNext(UniconnectorGrpcDialout.PushedResponse.getDefaultInstance());
                }

                // Errors from the client are dropped here, so the tests see a failure only through
                // the client observer.
                @Override
                public void onError(Throwable t) {
                }

                @Override
                public void onCompleted() {
                    // The response stream is completed only once the client completes, which fires
                    // the client's onCompleted and opens the latch.
                    responseObserver.onCompleted();
                }
            };
        }
    }

    @After
    public void shutDown() throws InterruptedException {
        // The null checks are needed because the descriptor test never starts a server or channel;
        // shutdownNow with a bounded wait keeps a stuck call from hanging the run.
        if (channel != null) {
            channel.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
        if (server != null) {
            server.shutdownNow().awaitTermination(5, TimeUnit.SECONDS);
        }
    }

    /** Serves the service on localhost, pushes the given data as events, completes, and waits for the end. */
    private void push(BindableService service, String... data) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the OS pick a free port, and getPort then returns the port actually bound,
        // which the channel connects to next.
        server = NettyServerBuilder.forAddress(new InetSocketAddress(loopback, 0)).addService(service).build().start();
        // usePlaintext is required because the server is built without TLS.
        channel = NettyChannelBuilder.forAddress(new InetSocketAddress(loopback, server.getPort())).usePlaintext().build();

        StreamObserver<UniconnectorGrpcDialout.RawDataEvent> requests =
                DataEventSourceServiceGrpc.newStub(channel).pushDataEvent(
                        new StreamObserver<UniconnectorGrpcDialout.PushedResponse>() {
                            @Override
                            public void onNext(UniconnectorGrpcDialout.PushedResponse response) {
                                responses.add(response);
                            }

                            @Override
                            public void onError(Throwable t) {
                                failure = t;
                                done.countDown();
                            }

                            @Override
                            public void onCompleted() {
                                done.countDown();
                            }
                        });
        // Each string becomes one event, sent in argument order with its UTF-8 bytes as the data.
        for (String d : data) {
            requests.onNext(UniconnectorGrpcDialout.RawDataEvent.newBuilder()
                    .setData(ByteString.copyFromUtf8(d)).build());
        }
        // This half-closes the request stream; the service's onCompleted answers by completing the
        // response stream.
        requests.onCompleted();
        // Asserting the await result makes the test fail after ten seconds rather than block
        // forever if the call never ends.
        assertTrue(done.await(10, TimeUnit.SECONDS));
    }

    @Test
    public void pushedEventsAreServedInOrderAndEachIsAcknowledged() throws Exception {
        push(new AckingService(), "first", "second");

        assertNull(failure);
        assertEquals(2, served.size());
        assertEquals("first", served.get(0).toStringUtf8());
        assertEquals("second", served.get(1).toStringUtf8());
        assertEquals(2, responses.size());
    }

    @Test
    public void bareImplBaseAnswersUnimplemented() throws Exception {
        // The bare base class answers the stream with an UNIMPLEMENTED status, which reaches the
        // client's onError and is stored in failure.
        push(new DataEventSourceServiceGrpc.DataEventSourceServiceImplBase() { }, "first");

        // fromThrowable extracts the gRPC status carried by the exception the client received.
        assertEquals(Status.Code.UNIMPLEMENTED, Status.fromThrowable(failure).getCode());
    }

    @Test
    public void descriptorsResolveToTheProtosBidiStreamingMethod() {
        // The schema descriptor is cast to the protobuf supplier to reach the method as declared
        // in the proto definition.
        Descriptors.MethodDescriptor method = ((ProtoMethodDescriptorSupplier)
                DataEventSourceServiceGrpc.getPushDataEventMethod().getSchemaDescriptor()).getMethodDescriptor();
        assertEquals("pushDataEvent", method.getName());
        assertEquals(DataEventSourceServiceGrpc.SERVICE_NAME, method.getService().getFullName());
        // Both streaming flags being true means the method is bidirectional, which matches the
        // observer-in, observer-out shape used by push.
        assertTrue(method.isClientStreaming());
        assertTrue(method.isServerStreaming());

        Descriptors.ServiceDescriptor service = ((ProtoServiceDescriptorSupplier)
                DataEventSourceServiceGrpc.getServiceDescriptor().getSchemaDescriptor()).getServiceDescriptor();
        // Looking the method up by name through the service descriptor must give the same
        // descriptor as the one reached from the method itself.
        assertEquals(method, service.findMethodByName("pushDataEvent"));
    }
}
