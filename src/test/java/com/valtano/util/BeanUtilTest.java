/*
 * Exercises BeanUtil's reflection helpers on two small beans: calling methods by name with or
 * without an argument, reading properties and property descriptors, and reading and writing values
 * on the bean descriptor that ThingBeanInfo supplies for Thing and that Plain does not have.
 */
package com.valtano.util;

import static org.junit.Assert.*;

import java.beans.BeanDescriptor;
import java.beans.SimpleBeanInfo;

import org.junit.Test;

public class BeanUtilTest
{
    public static class Thing
    {
        private String name = "first";

        public String getName()
        {
            return name;
        }

        public void setName(String name)
        {
            this.name = name;
        }

        public String take(Number n)
        {
            return "number " + n;
        }

        /**
         * Counts calls to act(Number), so the test can show that it never ran.
         */
        int runs;

        public void act(Number n)
        {
            runs++;
        }

        /**
         * This overload matches an Integer argument's exact class, so it is tried first. Its
         * exception makes invokeMethodWithArg return null.
         */
        public void act(Integer i)
        {
            throw new IllegalStateException("fails");
        }
    }

    /** Companion BeanInfo of Thing, found by its name */
    public static class ThingBeanInfo extends SimpleBeanInfo
    {
        /**
         * The field is static, so every getBeanDescriptor call returns and marks the same
         * descriptor object.
         */
        static final BeanDescriptor descriptor = new BeanDescriptor(Thing.class);

        public BeanDescriptor getBeanDescriptor()
        {
            // The flag is set on every call. isBeanFlagSet finds it for Thing, while Plain, which
            // has no BeanInfo, gives false.
            descriptor.setValue("flagged", Boolean.TRUE);
            return descriptor;
        }
    }

    public static class Plain
    {
        public int getSize()
        {
            return 3;
        }
    }

    @Test
    public void methodsPropertiesAndCompanionBeanInfo()
    {
        Thing t = new Thing();
        assertEquals("first", BeanUtil.invokeMethod("getName", t));
        // A missing method gives null, not an exception.
        assertNull(BeanUtil.invokeMethod("noSuchMethod", t));
        // looked up by the argument's class, then its superclasses
        assertEquals("number 5", BeanUtil.invokeMethodWithArg("take", t, Integer.valueOf(5)));
        // a method that fails is not followed by the one for a superclass
        assertNull(BeanUtil.invokeMethodWithArg("act", t, Integer.valueOf(5)));
        assertEquals(0, t.runs);
        BeanUtil.invokeMethodWithArgType("setName", t, "second", String.class);
        assertEquals("second", t.getName());
        // The primitive int result comes back boxed as an Integer.
        assertEquals(Integer.valueOf(3), BeanUtil.getProperty(new Plain(), "size"));

        assertTrue(BeanUtil.getBeanInfo(Thing.class) instanceof ThingBeanInfo);
        assertTrue(BeanUtil.isBeanFlagSet(t));
        assertFalse(BeanUtil.isBeanFlagSet(new Plain()));
        BeanUtil.setBeanAttribute(Thing.class, "color", "red");
        assertEquals("red", BeanUtil.getBeanAttribute(Thing.class, "color"));
        assertEquals(int.class, BeanUtil.getPropertyDescriptor(Plain.class, "size").getPropertyType());
    }
}
