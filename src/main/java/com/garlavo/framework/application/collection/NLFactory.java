/*
 * Creates nodes for builders without naming implementation classes. DEFAULT returns a new instance
 * on every call for each mutable kind, while the undefined node comes from
 * NLUndefinedImpl.getInstance() rather than a constructor.
 */
package com.garlavo.framework.application.collection;

public interface NLFactory
{
    /**
     * Holds no fields, so one instance serves every caller.
     */
    NLFactory DEFAULT = new NLFactory() {
        @Override
        public NLMutablePrimitive newPrimitive() {
            return new NLMutablePrimitiveImpl();
        }

        @Override
        public NLMutableArray newArray() {
            return new NLMutableArrayImpl();
        }

        @Override
        public NLMutableDictionary newDictionary() {
            return new NLMutableDictionaryImpl();
        }

        @Override
        public NLMutableDynamic newDynamic() {
            return new NLMutableDynamicImpl();
        }

        @Override
        public NLUndefined newUndefined() {
            return NLUndefinedImpl.getInstance();
        }
    };

    NLMutablePrimitive newPrimitive();

    NLMutableArray newArray();

    NLMutableDictionary newDictionary();

    NLUndefined newUndefined();

    NLMutableDynamic newDynamic();
}
