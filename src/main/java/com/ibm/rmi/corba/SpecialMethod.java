package com.ibm.rmi.corba;

/**
 * The operations every object has, run locally against the servant:
 * 0 = _is_a (IsA), 1 = _interface (GetInterface), 2 = _non_existent (NonExistent).
 */
public abstract class SpecialMethod
{
    private static final SpecialMethod[] methods = {new IsA(), new GetInterface(), new NonExistent()};

    public static SpecialMethod getSpecialMethod(int index) {
        return methods[index];
    }
}
