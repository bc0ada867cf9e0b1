package app.recording;

public final class FlagForwarder extends o2.e_2 implements n2.l_2 {
    public final boolean flag;
    public final Object target;
    public final int mode;

    public FlagForwarder(int i, Object obj, boolean z) {
        super(1);
        mode = i;
        target = obj;
        flag = z;
    }

    @Override
    public final Object d(Object obj) {
        switch (mode) {
            case 0:
                boolean z = (Boolean) obj;
                // True is forwarded only when both the stored flag and the incoming value are
                // true.
                boolean value = this.flag && z;
                ((n2.l_2) this.target).d(value);
                return f2.h.a;

            case 1:
                boolean z2 = (Boolean) obj;
                boolean value2 = this.flag && z2;
                ((n2.l_2) this.target).d(value2);
                return f2.h.a;

            default:
                Object result = ((f2.d) obj).a;
                // Other modes hand the result to the shared executor rather than finishing on the
                // calling thread.
                PracticeRecording.executor.execute(new RecordingFinalizer((RecordingWork) target, result, flag));
                return f2.h.a;
        }
    }
}
