/*
 * Defines the gRPC client and server bindings for one bidirectional streaming call, pushDataEvent,
 * in which the client streams RawDataEvent messages and receives PushedResponse messages. The
 * method descriptor and the service descriptor are each built lazily once, under double-checked
 * locking on the class monitor, and are shared by the stubs and the server binding so both sides
 * agree on names and marshallers. On the server, a subclass of DataEventSourceServiceImplBase
 * overrides pushDataEvent, and bindService routes incoming calls through MethodHandlers by method
 * id to that override. On the client, the async stub opens the stream. The descriptor suppliers
 * attach the protobuf file, service and method schema to the descriptors.
 */
package com.huawei.nce.collector.aoto;

import io.grpc.CallOptions;
import io.grpc.ServerServiceDefinition;
import io.grpc.protobuf.ProtoFileDescriptorSupplier;
import io.grpc.protobuf.ProtoMethodDescriptorSupplier;
import io.grpc.protobuf.ProtoServiceDescriptorSupplier;
import io.grpc.protobuf.ProtoUtils;
import io.grpc.stub.AbstractAsyncStub;
import io.grpc.stub.AbstractBlockingStub;
import io.grpc.stub.AbstractFutureStub;
import io.grpc.stub.AbstractStub;
import io.grpc.stub.ClientCalls;
import io.grpc.stub.ServerCalls;

public final class DataEventSourceServiceGrpc {

  /**
   * Private so the holder cannot be instantiated; every member is static or a nested type.
   */
  private DataEventSourceServiceGrpc() {}

  /**
   * Joined with a method name as "<service>/pushDataEvent" to form the full method name that
   * clients call and the server routes on.
   */
  public static final String SERVICE_NAME = "com.huawei.nce.collector.aoto.DataEventSourceService";

  // Static method descriptors that strictly reflect the proto.
  private static volatile io.grpc.MethodDescriptor<UniconnectorGrpcDialout.RawDataEvent,
      UniconnectorGrpcDialout.PushedResponse> getPushDataEventMethod;

  /**
   * Repeats the descriptor's name, message types and call type as metadata; these must stay equal
   * to what the builder below sets.
   */
  @io.grpc.stub.annotations.RpcMethod(
      fullMethodName = SERVICE_NAME + '/' + "pushDataEvent",
      requestType = UniconnectorGrpcDialout.RawDataEvent.class,
      responseType = UniconnectorGrpcDialout.PushedResponse.class,
      methodType = io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
  public static io.grpc.MethodDescriptor<UniconnectorGrpcDialout.RawDataEvent,
      UniconnectorGrpcDialout.PushedResponse> getPushDataEventMethod() {
    io.grpc.MethodDescriptor<UniconnectorGrpcDialout.RawDataEvent, UniconnectorGrpcDialout.PushedResponse> getPushDataEventMethod;
    // Fast path: once the descriptor is built, a single volatile read returns it without taking
    // the lock.
    if ((getPushDataEventMethod = DataEventSourceServiceGrpc.getPushDataEventMethod) == null) {
      synchronized (DataEventSourceServiceGrpc.class) {
        // Re-checked under the lock because another thread may have built the descriptor after the
        // first check; without this, two different descriptor instances could be published.
        if ((getPushDataEventMethod = DataEventSourceServiceGrpc.getPushDataEventMethod) == null) {
          // Writes the field and the local together so the return uses the local and skips a
          // second volatile read. The marshallers use the default instances as prototypes to parse
          // bytes into RawDataEvent and PushedResponse.
          DataEventSourceServiceGrpc.getPushDataEventMethod = getPushDataEventMethod = 
              io.grpc.MethodDescriptor.<UniconnectorGrpcDialout.RawDataEvent, UniconnectorGrpcDialout.PushedResponse>newBuilder()
                  .setType(io.grpc.MethodDescriptor.MethodType.BIDI_STREAMING)
                  .setFullMethodName(io.grpc.MethodDescriptor.generateFullMethodName(
                      SERVICE_NAME, "pushDataEvent"))
                  .setSampledToLocalTracing(true)
                  .setRequestMarshaller(ProtoUtils.marshaller(
                      UniconnectorGrpcDialout.RawDataEvent.getDefaultInstance()))
                  .setResponseMarshaller(ProtoUtils.marshaller(
                      UniconnectorGrpcDialout.PushedResponse.getDefaultInstance()))
                  .setSchemaDescriptor(new DataEventSourceServiceMethodDescriptorSupplier("pushDataEvent"))
                  .build();
        }
      }
    }
    return getPushDataEventMethod;
  }

  /**
   * Creates a new async stub that supports all call types for the service
   */
  public static DataEventSourceServiceStub newStub(io.grpc.Channel channel) {
    // The factory lets the stub base class create this stub type and new copies of it when options
    // change.
    AbstractStub.StubFactory<DataEventSourceServiceStub> factory =
      new AbstractStub.StubFactory<DataEventSourceServiceStub>() {
        @Override
        public DataEventSourceServiceStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new DataEventSourceServiceStub(channel, callOptions);
        }
      };
    // Created with default call options; deadlines or other options are added later through the
    // stub's with-methods, which return copies.
    return DataEventSourceServiceStub.newStub(factory, channel);
  }

  /**
   * Creates a new blocking-style stub that supports unary and streaming output calls on the service
   */
  public static DataEventSourceServiceBlockingStub newBlockingStub(
      io.grpc.Channel channel) {
    // Same factory pattern as newStub, for the blocking style.
    AbstractStub.StubFactory<DataEventSourceServiceBlockingStub> factory =
      new AbstractStub.StubFactory<DataEventSourceServiceBlockingStub>() {
        @Override
        public DataEventSourceServiceBlockingStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new DataEventSourceServiceBlockingStub(channel, callOptions);
        }
      };
    return DataEventSourceServiceBlockingStub.newStub(factory, channel);
  }

  /**
   * Creates a new ListenableFuture-style stub that supports unary calls on the service
   */
  public static DataEventSourceServiceFutureStub newFutureStub(
      io.grpc.Channel channel) {
    // Same factory pattern as newStub, for the future style.
    AbstractStub.StubFactory<DataEventSourceServiceFutureStub> factory =
      new AbstractStub.StubFactory<DataEventSourceServiceFutureStub>() {
        @Override
        public DataEventSourceServiceFutureStub newStub(io.grpc.Channel channel, io.grpc.CallOptions callOptions) {
          return new DataEventSourceServiceFutureStub(channel, callOptions);
        }
      };
    return DataEventSourceServiceFutureStub.newStub(factory, channel);
  }

  /**
   * Server side: subclass it, override pushDataEvent, and register the instance with a server,
   * which calls bindService.
   */
  public static abstract class DataEventSourceServiceImplBase implements io.grpc.BindableService {

    /**
     * Default when not overridden: the call is answered with an UNIMPLEMENTED status, and the
     * returned observer ignores whatever the client sends.
     */
    public io.grpc.stub.StreamObserver<UniconnectorGrpcDialout.RawDataEvent> pushDataEvent(
        io.grpc.stub.StreamObserver<UniconnectorGrpcDialout.PushedResponse> responseObserver) {
      return ServerCalls.asyncUnimplementedStreamingCall(getPushDataEventMethod(), responseObserver);
    }

    /**
     * Final so subclasses cannot change the routing; the method is bound as a bidirectional
     * streaming handler whose MethodHandlers instance carries METHODID_PUSH_DATA_EVENT back to
     * this object's pushDataEvent.
     */
    @Override public final ServerServiceDefinition bindService() {
      return ServerServiceDefinition.builder(getServiceDescriptor())
          .addMethod(
            getPushDataEventMethod(),
            ServerCalls.asyncBidiStreamingCall(
              new MethodHandlers<
                UniconnectorGrpcDialout.RawDataEvent,
                UniconnectorGrpcDialout.PushedResponse>(
                  this, METHODID_PUSH_DATA_EVENT)))
          .build();
    }
  }

  /**
   * Async stub, the only stub type here with a call method, because the one method is
   * bidirectional streaming.
   */
  public static final class DataEventSourceServiceStub extends AbstractAsyncStub<DataEventSourceServiceStub> {
    private DataEventSourceServiceStub(io.grpc.Channel channel, CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected DataEventSourceServiceStub build(
        io.grpc.Channel channel, CallOptions callOptions) {
      // Called by the base class when a with-method needs a copy with changed options.
      return new DataEventSourceServiceStub(channel, callOptions);
    }

    /**
     * Starts a new call with this stub's current options and returns the observer for sending
     * RawDataEvent messages; responses and the final status arrive on responseObserver. The caller
     * half-closes the stream with onCompleted on the returned observer.
     */
    public io.grpc.stub.StreamObserver<UniconnectorGrpcDialout.RawDataEvent> pushDataEvent(
        io.grpc.stub.StreamObserver<UniconnectorGrpcDialout.PushedResponse> responseObserver) {
      return ClientCalls.asyncBidiStreamingCall(
          getChannel().newCall(getPushDataEventMethod(), getCallOptions()), responseObserver);
    }
  }

  /**
   * Has no call methods: the blocking style does not offer bidirectional streaming, and this
   * service has no other method.
   */
  public static final class DataEventSourceServiceBlockingStub extends AbstractBlockingStub<DataEventSourceServiceBlockingStub> {
    private DataEventSourceServiceBlockingStub(io.grpc.Channel channel, CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected DataEventSourceServiceBlockingStub build(
        io.grpc.Channel channel, CallOptions callOptions) {
      return new DataEventSourceServiceBlockingStub(channel, callOptions);
    }
  }

  /**
   * Also has no call methods, since the future style only covers unary calls.
   */
  public static final class DataEventSourceServiceFutureStub extends AbstractFutureStub<DataEventSourceServiceFutureStub> {
    private DataEventSourceServiceFutureStub(io.grpc.Channel channel, CallOptions callOptions) {
      super(channel, callOptions);
    }

    @Override
    protected DataEventSourceServiceFutureStub build(
        io.grpc.Channel channel, CallOptions callOptions) {
      return new DataEventSourceServiceFutureStub(channel, callOptions);
    }
  }

  /**
   * Key for the switches in MethodHandlers; each method of the service needs its own value.
   */
  private static final int METHODID_PUSH_DATA_EVENT = 0;

  /**
   * One handler class implements every call kind so a single type can serve any method; for this
   * service only the bidirectional invoke is reached.
   */
  private static final class MethodHandlers<Req, Resp> implements
      io.grpc.stub.ServerCalls.UnaryMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ServerStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.ClientStreamingMethod<Req, Resp>,
      io.grpc.stub.ServerCalls.BidiStreamingMethod<Req, Resp> {
    private final DataEventSourceServiceImplBase serviceImpl;
    private final int methodId;

    MethodHandlers(DataEventSourceServiceImplBase serviceImpl, int methodId) {
      this.serviceImpl = serviceImpl;
      this.methodId = methodId;
    }

    /**
     * Unary and server-streaming entry point; no method of those kinds exists, so every id fails
     * with AssertionError.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void invoke(Req request, io.grpc.stub.StreamObserver<Resp> responseObserver) {
      switch (methodId) {
        default:
          throw new AssertionError();
      }
    }

    @Override
    @SuppressWarnings("unchecked")
    public io.grpc.stub.StreamObserver<Req> invoke(
        io.grpc.stub.StreamObserver<Resp> responseObserver) {
      // The unchecked casts hold because for this id Req and Resp are exactly RawDataEvent and
      // PushedResponse, as bound in bindService.
      switch (methodId) {
        case METHODID_PUSH_DATA_EVENT:
          return (io.grpc.stub.StreamObserver<Req>) serviceImpl.pushDataEvent(
              (io.grpc.stub.StreamObserver<UniconnectorGrpcDialout.PushedResponse>) responseObserver);
        default:
          throw new AssertionError();
      }
    }
  }

  /**
   * Resolves schema descriptors from the proto file descriptor held by UniconnectorGrpcDialout.
   */
  private static abstract class DataEventSourceServiceBaseDescriptorSupplier
      implements ProtoFileDescriptorSupplier, ProtoServiceDescriptorSupplier {
    DataEventSourceServiceBaseDescriptorSupplier() {}

    @Override
    public com.google.protobuf.Descriptors.FileDescriptor getFileDescriptor() {
      return  UniconnectorGrpcDialout.getDescriptor();
    }

    @Override
    public com.google.protobuf.Descriptors.ServiceDescriptor getServiceDescriptor() {
      // findServiceByName returns null if the file defines no service of that name.
      return getFileDescriptor().findServiceByName("DataEventSourceService");
    }
  }

  /**
   * Attached to the service descriptor so the service has its file and service schema.
   */
  private static final class DataEventSourceServiceFileDescriptorSupplier
      extends DataEventSourceServiceBaseDescriptorSupplier {
    DataEventSourceServiceFileDescriptorSupplier() {}
  }

  /**
   * Attached to each method descriptor, keeping the method name used for lookup.
   */
  private static final class DataEventSourceServiceMethodDescriptorSupplier
      extends DataEventSourceServiceBaseDescriptorSupplier
      implements ProtoMethodDescriptorSupplier {
    private final String methodName;

    DataEventSourceServiceMethodDescriptorSupplier(String methodName) {
      this.methodName = methodName;
    }

    @Override
    public com.google.protobuf.Descriptors.MethodDescriptor getMethodDescriptor() {
      // Looks up by the stored name, for example "pushDataEvent" in DataEventSourceService.
      return getServiceDescriptor().findMethodByName(methodName);
    }
  }

  /**
   * Built once by getServiceDescriptor and then read without locking.
   */
  private static volatile io.grpc.ServiceDescriptor serviceDescriptor;

  /**
   * Same double-checked locking as the method getter; the result lists pushDataEvent and is what
   * bindService builds the server definition from.
   */
  public static io.grpc.ServiceDescriptor getServiceDescriptor() {
    io.grpc.ServiceDescriptor result = serviceDescriptor;
    if (result == null) {
      synchronized (DataEventSourceServiceGrpc.class) {
        result = serviceDescriptor;
        if (result == null) {
          serviceDescriptor = result = io.grpc.ServiceDescriptor.newBuilder(SERVICE_NAME)
              .setSchemaDescriptor(new DataEventSourceServiceFileDescriptorSupplier())
              .addMethod(getPushDataEventMethod())
              .build();
        }
      }
    }
    return result;
  }
}
