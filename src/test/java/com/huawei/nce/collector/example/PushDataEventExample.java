/*
 * Parses each pushed event's payload as a dial-out serviceArgs message, prints the rows the fields
 * getter builds from it, and acknowledges the event. main streams two events built by event,
 * half-closes the stream, and waits on a latch that either completion or failure opens. It then
 * prints how many acknowledgements arrived and shuts the channel and the server down.
 */
package com.huawei.nce.collector.example;

import com.google.protobuf.ByteString;
import com.google.protobuf.InvalidProtocolBufferException;
import com.huawei.nce.collector.aoto.DataEventSourceServiceGrpc;
import com.huawei.nce.collector.aoto.UniconnectorGrpcDialout.PushedResponse;
import com.huawei.nce.collector.aoto.UniconnectorGrpcDialout.RawDataEvent;
import com.huawei.nce.collector.yang.getter.HuaweiGrpcDialoutFieldsGetter;
import com.huawei.nce.collector.yang.getter.IHuaweiFieldsGetter;

import huawei_dialout.HuaweiGrpcDialout;

import io.grpc.ManagedChannel;
import io.grpc.Server;
import io.grpc.netty.shaded.io.grpc.netty.NettyChannelBuilder;
import io.grpc.netty.shaded.io.grpc.netty.NettyServerBuilder;
import io.grpc.stub.StreamObserver;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** A caller of the library: serves DataEventSourceService on localhost and pushes two dial-out events to it. */
public class PushDataEventExample {

    static class PrintingService extends DataEventSourceServiceGrpc.DataEventSourceServiceImplBase {
        /**
         * One getter instance is shared by every stream this service handles.
         */
        private final IHuaweiFieldsGetter getter = new HuaweiGrpcDialoutFieldsGetter();

        @Override
        public StreamObserver<RawDataEvent> pushDataEvent(StreamObserver<PushedResponse> responses) {
            return new StreamObserver<RawDataEvent>() {
                @Override
                public void onNext(RawDataEvent event) {
                    try {
                        // The RawDataEvent data field must hold a serialized serviceArgs, as event
                        // builds it, and any other bytes fail to parse.
                        HuaweiGrpcDialout.serviceArgs args = HuaweiGrpcDialout.serviceArgs.parseFrom(event.getData());
                        // The getter receives a path to match and a column named timestamp holding
                        // the current time in milliseconds, and the list of rows it returns is
                        // printed.
                        System.out.println(getter.parse(args, "huawei-grpc-dialout:serviceArgs",
                                "timestamp", String.valueOf(System.currentTimeMillis())));
                    } catch (InvalidProtocolBufferException e) {
                        // A payload that fails to parse ends the call with that error, and the
                        // return skips the acknowledgement, so the client's onError runs instead
                        // of its onCompleted.
                        responses.onError(e);
                        return;
                    }
                    responses.onNext(PushedResponse.getDefaultInstance());
                }

                @Override
                public void onError(Throwable t) {
                }

                @Override
                public void onCompleted() {
                    responses.onCompleted();
                }
            };
        }
    }

    /**
     * Wraps the fields twice: they go into a serviceArgs whose serialized bytes become the
     * RawDataEvent data, the inverse of the server's parseFrom. For example, event(2, "cpu 85%",
     * "none") carries reqId 2, the UTF-8 bytes of the text and errors "none".
     */
    private static RawDataEvent event(long reqId, String data, String errors) {
        return RawDataEvent.newBuilder().setData(HuaweiGrpcDialout.serviceArgs.newBuilder()
                .setReqId(reqId).setData(ByteString.copyFromUtf8(data)).setErrors(errors)
                .build().toByteString()).build();
    }

    public static void main(String[] args) throws Exception {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        Server server = NettyServerBuilder.forAddress(new InetSocketAddress(loopback, 0))
                .addService(new PrintingService()).build().start();
        ManagedChannel channel = NettyChannelBuilder
                .forAddress(new InetSocketAddress(loopback, server.getPort())).usePlaintext().build();

        // The counter is atomic because response callbacks run on gRPC threads rather than the
        // main thread.
        AtomicInteger count = new AtomicInteger();
        // Whichever of onCompleted or onError ends the call opens this latch once.
        CountDownLatch done = new CountDownLatch(1);
        StreamObserver<RawDataEvent> events = DataEventSourceServiceGrpc.newStub(channel).pushDataEvent(
                new StreamObserver<PushedResponse>() {
                    @Override
                    public void onNext(PushedResponse response) {
                        count.incrementAndGet();
                    }

                    @Override
                    public void onError(Throwable t) {
                        System.out.println("push failed: " + t);
                        done.countDown();
                    }

                    @Override
                    public void onCompleted() {
                        done.countDown();
                    }
                });
        events.onNext(event(1, "interface up", ""));
        events.onNext(event(2, "cpu 85%", "none"));
        events.onCompleted();
        // The result of await is not checked, so after ten seconds main carries on and prints
        // whatever count was reached, which is two when both events were acknowledged.
        done.await(10, TimeUnit.SECONDS);
        System.out.println("responses: " + count.get());

        // Both ends shut down gracefully, channel first, each waiting up to five seconds.
        channel.shutdown().awaitTermination(5, TimeUnit.SECONDS);
        server.shutdown().awaitTermination(5, TimeUnit.SECONDS);
    }
}
