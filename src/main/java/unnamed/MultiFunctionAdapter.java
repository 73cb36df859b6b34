/*
 * Implements five unrelated single-method callbacks in one class. Where an interface has several
 * uses, kind picks the behaviour: SQLite lookups and executions for Function, tab titles for
 * TabLayoutMediator, and a zero handle for the ONNX Runtime provider supplier. The corner-size
 * operator and the length counter ignore kind. An instance is used through whichever interface it
 * is passed as, so a kind value only matters to the matching method.
 */
package unnamed;

import ai.onnxruntime.OrtProviderOptions;
import ai.onnxruntime.providers.OrtCUDAProviderOptions;
import ai.onnxruntime.providers.OrtTensorRTProviderOptions;

import android.text.Editable;

import androidx.annotation.NonNull;
import androidx.arch.core.util.Function;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.android.material.textfield.TextInputLayout;

public final class MultiFunctionAdapter implements
        Function,
        ShapeAppearanceModel.CornerSizeUnaryOperator,
        TabLayoutMediator.TabConfigurationStrategy,
        OrtProviderOptions.OrtProviderSupplier,
        TextInputLayout.LengthCounter
{

    /**
     * Branch selector: 0 to 4 for apply(Object), 6 for the two-tab title set, and 7 for create.
     * Other values fall through to each switch's default.
     */
    public final int kind;

    public MultiFunctionAdapter(int kind) {
        this.kind = kind;
    }

    // Function接口实现
    @Override
    public Object apply(Object dbOrStatement) {
        // dbOrStatement must be a SupportSQLiteDatabase for kinds 0 to 2 and a SupportSQLiteStatement
        // for the rest. Every kind above 3 runs executeInsert.
        switch (kind) {
            case 0: // transactionActive
                return ((SupportSQLiteDatabase) dbOrStatement).inTransaction();
            case 1: // databasePaths
                return ((SupportSQLiteDatabase) dbOrStatement).getAttachedDbs();
            case 2: // fileLocation
                return ((SupportSQLiteDatabase) dbOrStatement).getPath();
            case 3: // rowsAffected
                return ((SupportSQLiteStatement) dbOrStatement).executeUpdateDelete();
            default: // itemId
                return ((SupportSQLiteStatement) dbOrStatement).executeInsert();
        }
    }

    // CornerSizeUnaryOperator接口
        @Override
        public CornerSize apply(CornerSize input) {
            // An absolute size is wrapped in a ClampedCornerSize, which limits the radius to the
            // shape's bounds. Relative and other sizes pass through unchanged.
            return input instanceof com.google.android.material.shape.AbsoluteCornerSize ? com.google.android.material.shape.ClampedCornerSize.createFromCornerSize((com.google.android.material.shape.AbsoluteCornerSize) input) : input;
        }

    // TabConfigurationStrategy接口实现
    @Override
    public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
            // Kind 6 titles two tabs (works, favourites). Every other kind titles three (all,
            // newest, hottest). A position beyond those listed leaves the tab text unset.
            switch (kind) {
                case 6:
                    switch (position) {
                        case 0:
                            tab.setText("作品");
                            break;
                        case 1:
                            tab.setText("收藏");
                            break;
                    }
                    break;
                default:
                    switch (position) {
                        case 0:
                            tab.setText("全部");
                            break;
                        case 1:
                            tab.setText("最新");
                            break;
                        case 2:
                            tab.setText("最热");
                            break;
                    }
            }
    }

    // OrtProviderSupplier接口实现
    @Override
    public long create() {
        switch (kind) {
            // onnxruntime creates the native options handle only internally; no public call does it.
            case 7:
                return 0L;
            default:
                return 0L;
        }
    }

    // LengthCounter接口实现
    @Override
    public int countLength(Editable text) {
        // Null text counts as zero. Otherwise each char counts, so a surrogate pair counts as two.
        return text == null ? 0 : text.length();
    }

}
