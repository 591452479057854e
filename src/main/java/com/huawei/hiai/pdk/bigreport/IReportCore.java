package com.huawei.hiai.pdk.bigreport;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * interface to report and update real_time data
 *
 */
public interface IReportCore extends IInterface {

    /**
     * report the interface call information.
     *
     * @param originID The report source.<br>see {@link BigReportKeyValue}
     * @param instanceID The instance name of the interface report source.
     * @param interfaceInfo The detailed report data to be reported.
     */
    void reportInterface(String originID, String instanceID, DInterfaceInfo interfaceInfo);

    /**
     * Report operations of the internal services.
     *
     * @param originID The report source.<br>see {@link BigReportKeyValue}
     * @param instanceID The instance name of the interface report source.
     * @param operationInfo The detailed report data to be reported.
     */
    void reportOperation(String originID, String instanceID, DOperationInfo operationInfo);

    /**
     * Report event scheduling.
     *
     * @param originID The report source.<br>see {@link BigReportKeyValue}
     * @param instanceID The instance name of the interface report source.
     * @param scheduleInfo The detailed report data to be reported.
     */
    void reportSchedule(String originID, String instanceID, DScheduleInfo scheduleInfo);

    /**
     * Report the source information.
     *
     * @param instanceID The instance name of the interface report source.
     * @param originInfo The source report information.<br>see {@link DOriginInfo}
     */
    void reportOrigin(String instanceID, DOriginInfo originInfo);

    /**
     * Report the mixed build interface information.
     *
     * @param mixedBuildInfo The mixed build interface information.
     */
    void reportMixedBuildInfo(DMixedBuildInterfaceInfo mixedBuildInfo);

    /**
     * Update the information about the source report.
     *
     * @param instanceID The instance name of the interface report source.
     * @param originInfo The detailed report data to be updated.
     */
    void updateOrigin(String instanceID, DOriginInfo originInfo);

    /**
     * Server-side dispatcher; the transaction codes 1 to 6 below are the wire contract with
     * callers.
     */
    abstract class Stub extends Binder implements IReportCore {
        public Stub() {
            this.attachInterface(this, "com.huawei.hiai.pdk.bigreport.IReportCore");
        }

        public IBinder asBinder() {
            return this;
        }

        /**
         * Every data case checks the interface token first, then reads arguments in declaration
         * order.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1: {
                    data.enforceInterface("com.huawei.hiai.pdk.bigreport.IReportCore");
                    String originID = data.readString();
                    String instanceID = data.readString();
                    DInterfaceInfo interfaceInfo = null;
                    // An int flag precedes each parcelable; 0 means the argument was sent as null
                    // and the handler gets null.
                    if (data.readInt() != 0) {
                        interfaceInfo = DInterfaceInfo.CREATOR.createFromParcel(data);
                    }

                    this.reportInterface(originID, instanceID, interfaceInfo);
                    reply.writeNoException();
                    return true;
                }
                // Code 2 is reportOperation, with the same two strings and null flag as code 1.
                case 2: {
                    data.enforceInterface("com.huawei.hiai.pdk.bigreport.IReportCore");
                    String originID = data.readString();
                    String instanceID = data.readString();
                    DOperationInfo operationInfo = null;
                    if (data.readInt() != 0) {
                        operationInfo = DOperationInfo.CREATOR.createFromParcel(data);
                    }

                    this.reportOperation(originID, instanceID, operationInfo);
                    reply.writeNoException();
                    return true;
                }
                // Code 3 is reportSchedule.
                case 3: {
                    data.enforceInterface("com.huawei.hiai.pdk.bigreport.IReportCore");
                    String originID = data.readString();
                    String instanceID = data.readString();
                    DScheduleInfo scheduleInfo = null;
                    if (data.readInt() != 0) {
                        scheduleInfo = DScheduleInfo.CREATOR.createFromParcel(data);
                    }

                    this.reportSchedule(originID, instanceID, scheduleInfo);
                    reply.writeNoException();
                    return true;
                }
                // Code 4 is reportOrigin, which takes no originID, so only one string is read.
                case 4: {
                    data.enforceInterface("com.huawei.hiai.pdk.bigreport.IReportCore");
                    String instanceID = data.readString();
                    DOriginInfo originInfo = null;
                    if (data.readInt() != 0) {
                        originInfo = DOriginInfo.CREATOR.createFromParcel(data);
                    }

                    this.reportOrigin(instanceID, originInfo);
                    reply.writeNoException();
                    return true;
                }
                // Code 5 is reportMixedBuildInfo, with only the null flag and the object.
                case 5: {
                    data.enforceInterface("com.huawei.hiai.pdk.bigreport.IReportCore");
                    DMixedBuildInterfaceInfo mixedBuildInterfaceInfo = null;
                    if (data.readInt() != 0) {
                        mixedBuildInterfaceInfo = DMixedBuildInterfaceInfo.CREATOR.createFromParcel(data);
                    }

                    this.reportMixedBuildInfo(mixedBuildInterfaceInfo);
                    reply.writeNoException();
                    return true;
                }
                // Code 6 is updateOrigin, laid out the same as code 4.
                case 6: {
                    data.enforceInterface("com.huawei.hiai.pdk.bigreport.IReportCore");
                    String instanceID = data.readString();
                    DOriginInfo originInfo = null;
                    if (data.readInt() != 0) {
                        originInfo = DOriginInfo.CREATOR.createFromParcel(data);
                    }

                    this.updateOrigin(instanceID, originInfo);
                    reply.writeNoException();
                    return true;
                }
                // This number is Binder's INTERFACE_TRANSACTION; it answers with the descriptor
                // and checks no token.
                case 1598968902: {
                    reply.writeString("com.huawei.hiai.pdk.bigreport.IReportCore");
                    return true;
                }
                // Other codes go to Binder's default handling.
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        /**
         * Every proxy method here has an empty body, so nothing is sent through remote.
         */
        private static class Proxy implements IReportCore {
            private IBinder remote;

            public IBinder asBinder() {
                return this.remote;
            }

            public void reportInterface(String originID, String instanceID, DInterfaceInfo interfaceInfo) {
            }

            public void reportOperation(String originID, String instanceID, DOperationInfo operationInfo) {
            }

            public void reportSchedule(String originID, String instanceID, DScheduleInfo scheduleInfo) {
            }

            public void reportOrigin(String instanceID, DOriginInfo originInfo) {
            }

            public void reportMixedBuildInfo(DMixedBuildInterfaceInfo mixedBuildInterfaceInfo) {
            }

            public void updateOrigin(String instanceID, DOriginInfo originInfo) {
            }
        }
    }
}
