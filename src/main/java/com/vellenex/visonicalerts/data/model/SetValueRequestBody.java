package com.vellenex.visonicalerts.data.model;

/**
 * Body of POST 3.0/zwave_set_value. deviceValue, node and nodeValue exist from the start; the
 * caller fills them and builds commandClass and command itself.
 */
public class SetValueRequestBody {

    public int nodeId;
    public DeviceValue deviceValue = new DeviceValue();

    public static class DeviceValue {
        public Node node = new Node();

        public static class Node {
            public int id;
            public NodeValue nodeValue = new NodeValue();

            public static class NodeValue {
                public CommandClass commandClass;
                public String data;
                public int index;
                public int instance;

                public static class CommandClass {
                    public Command command;

                    public static class Command {
                        public int id;
                        public int version;
                    }
                }
            }
        }
    }
}
