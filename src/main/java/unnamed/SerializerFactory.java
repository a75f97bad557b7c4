/*
 * Returns one of many values on demand, chosen by the integer type fixed at construction:
 * serializers, reflected SQLite methods, a random number, a serial descriptor, or a thrown
 * exception. It serves as a lazy initializer; WakelockPlusApiSetup, for example, uses type 0 to
 * build its message codec. Types 0 and 5 through 28 build serializer-related objects, while any
 * type outside 0 to 28 returns Unit.INSTANCE.
 */
package unnamed;

import app.downloader.TransformFunction;

import app.functions.ValueSupplier;

import kotlin.Unit;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteTransactionListener;
import android.os.CancellationSignal;

import kotlinx.serialization.descriptors.ClassSerialDescriptorBuilder;

import kotlin.collections.ArraysKt;

import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorImpl;
import kotlinx.serialization.descriptors.SerialKind;

import app.checks.IllegalStateHandler;

import java.lang.reflect.Method;
import java.util.ArrayList;


import serializers.CollectionSerializers;
import serializers.ListSerializer;
import serializers.MapSerializer;
import serializers.PrimitiveSerializers;

import sqlite.SessionReflection;

import app.downloader2.BaseDirectory;
import app.downloader2.EnumSerializer;
import app.downloader2.IntEnumSerializer;
import app.downloader2.Updates;
import app.downloader2.TaskStatus;

import text.CharSearch;

public final class SerializerFactory implements ValueSupplier {
    public final int type;

    /**
     * The type is never validated here, so an unknown value falls through to the default branch of
     * get.
     */
    public SerializerFactory(int type) {
        this.type = type;
    }

    @Override
    public final Object get() {
        Object obj;
        int type = this.type;
        switch (type) {
            case 0:
                return new ScalarSerializers(0);
            case 1:
                // Type 1 always throws instead of returning a value.
                throw new IllegalStateException("Expedited WorkRequests require a Worker to provide an implementation for `getForegroundInfo()`");
            case 2:
                kotlin.random.Random.Default defaultRandom = kotlin.random.Random.Default;
                // nextInt(2147418112) yields 0 to 2147418111, so adding 65536 gives a value from
                // 65536 up to 2147483647, which is Integer.MAX_VALUE, without overflow.
                return kotlin.random.Random.Default.nextInt(2147418112) + 65536;
            case 3:
                try {
                    // getThreadSession is looked up with getDeclaredMethod and made accessible;
                    // any failure, such as the method not existing, returns null.
                    Method method = SQLiteDatabase.class.getDeclaredMethod("getThreadSession", new Class[0]);
                    method.setAccessible(true);
                    return method;
                } catch (Throwable unused) {
                    return null;
                }
            case 4:
                try {
                    // Takes the Method held by SessionReflection.LAZY_METHOD, then finds
                    // beginTransaction on its return type with parameters (int,
                    // SQLiteTransactionListener, int, CancellationSignal); a null method, a null
                    // return type or any reflective failure gives null.
                    Method method2 = (Method) ((kotlin.Lazy) SessionReflection.LAZY_METHOD).getValue();
                    if (method2 != null) {
                        Class<?> returnType = method2.getReturnType();
                        if (returnType != null) {
                            obj = returnType.getDeclaredMethod("beginTransaction", Integer.TYPE, SQLiteTransactionListener.class, Integer.TYPE, CancellationSignal.class);
                            return obj;
                        }
                    }
                    obj = null;
                    return obj;
                } catch (Throwable unused2) {
                    return null;
                }
            case 5:
                SerialKind kind = kotlinx.serialization.descriptors.StructureKind.OBJECT.INSTANCE;
                SerialDescriptor[] typeParameters = new SerialDescriptor[0];
                String serialName = "kotlin.Unit";
                // Builds a descriptor for kotlin.Unit with kind OBJECT and no type parameters;
                // blank names and the CLASS kind are rejected through IllegalStateHandler.fail.
                if (!CharSearch.isBlank(serialName)) {
                    if (!kind.equals(kotlinx.serialization.descriptors.StructureKind.CLASS.INSTANCE)) {
                        ClassSerialDescriptorBuilder serialNameBuilder = new ClassSerialDescriptorBuilder(serialName);
                        // No elements are added to the fresh builder before its element count is
                        // read for the descriptor.
                        return new SerialDescriptorImpl(serialName, kind, serialNameBuilder.getElementNames$kotlinx_serialization_core().size(), ArraysKt.asList(typeParameters), serialNameBuilder);
                    }
                    IllegalStateHandler.fail("For StructureKind.CLASS please use 'buildClassSerialDescriptor' instead");
                    return null;
                }
                IllegalStateHandler.fail("Blank serial names are prohibited");
                return null;
            case 6:
                // Type 6 wraps a new empty ArrayList.
                return CollectionSerializers.fromList(new ArrayList<>(0));
            case 7:
                return new ScalarSerializers(1);
            case 8:
                return new ScalarSerializers(3);
            case 9:
                return new ScalarSerializers(2);
            case 10:
                // Types 10 through 13, 17, 18 and 23 each return a new list serializer over the
                // same PrimitiveSerializers.SERIALIZER.
                return new ListSerializer(PrimitiveSerializers.SERIALIZER);
            case 11:
                return new ListSerializer(PrimitiveSerializers.SERIALIZER);
            case 12:
                return new ListSerializer(PrimitiveSerializers.SERIALIZER);
            case 13:
                return new ListSerializer(PrimitiveSerializers.SERIALIZER);
            case 14:
                // Types 14, 21 and 24 pair a serial name with two converter objects, and differ
                // only in name and converters.
                return new IntEnumSerializer("BaseDirectory", new TransformFunction(25), new TransformFunction(26));
            case 15:
                // Types 15 and 22 both return the TaskStatus companion serializer.
                return TaskStatus.Companion.serializer();
            case 16:
                return new MapSerializer(PrimitiveSerializers.SERIALIZER);
            case 17:
                return new ListSerializer(PrimitiveSerializers.SERIALIZER);
            case 18:
                return new ListSerializer(PrimitiveSerializers.SERIALIZER);
            case 19:
                return BaseDirectory.Companion.serializer();
            case 20:
                return Updates.Companion.serializer();
            case 21:
                return new IntEnumSerializer("TaskStatus", new TransformFunction(29), new EnumSerializer(0));
            case 22:
                return TaskStatus.Companion.serializer();
            case 23:
                return new ListSerializer(PrimitiveSerializers.SERIALIZER);
            case 24:
                return new IntEnumSerializer("Updates", new EnumSerializer(1), new EnumSerializer(2));
            case 25:
                // Types 26 and 27 both build ScalarSerializers(5).
                return new ScalarSerializers(4);
            case 26:
                return new ScalarSerializers(5);
            case 27:
                return new ScalarSerializers(5);
            case 28:
                return new ScalarSerializers(6);
            default:
                return Unit.INSTANCE;
        }
    }

    public SerializerFactory(Object obj, int type) {
        this.type = type;
    }
}
