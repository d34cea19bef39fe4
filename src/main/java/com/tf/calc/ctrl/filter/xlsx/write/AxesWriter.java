/*
 * Writes a chart title element. It first writes an optional text body, produced by a
 * TextPropertiesWriter inside c:tx. It then writes shape properties taken from the title's frame
 * or, when there is no frame, a fixed block with no fill and no line. The text writer, the shape
 * writer and the raw prints all share one PrintWriter, so their output appears in the order the
 * calls are made.
 */
package com.tf.calc.ctrl.filter.xlsx.write;

import com.tf.cvcalc.doc.CalcDocument;
import com.tf.cvcalc.doc.chart.ChartDataSet;
import com.tf.cvcalc.doc.chart.ChartKind;
import com.tf.cvcalc.doc.chart.ChartObject;
import com.tf.cvcalc.doc.chart.DataLabelInfo;
import com.tf.cvcalc.doc.chart.rec.BorderRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeFormatRecord;
import com.tf.cvcalc.doc.chart.rec.ShapeHolderRecord;

import java.io.PrintWriter;

/**
 * AxesWriter
 */
public class AxesWriter extends ChartWriterBase {
    private DataLabelInfo title;
    private CalcDocument document;
    private ImageRenderer imageRenderer;

    /**
     * @param label
     * @param chartData
     * @param kind
     * @param document
     * @param imageRenderer 문서 정보
     * @param writer 출력 스트림
     */
    public AxesWriter(DataLabelInfo label, ChartDataSet chartData, ChartKind kind,
            CalcDocument document, ImageRenderer imageRenderer, PrintWriter writer) {
        super(chartData, kind, writer);
        this.title = label;
        this.document = document;
        this.imageRenderer = imageRenderer;
        this.setTagName("title");
    }

    @Override
    protected void writeContent() {
        // A null label produces no content at all, neither text nor shape properties.
        if (title != null) {
            // The local name writer shadows the field, so the raw tags below go through
            // this.writer, while writer.write() emits the rich text body.
            TextPropertiesWriter writer = new TextPropertiesWriter("rich", title
                    .getRichText(), title.getTextFormat(), document, getChartDataSet(),
                    getChartKind(), this.writer);

            ChartObject object = (ChartObject) getChartKind().getChartObjects().get(0);

            // 텍스트가 있거나 차트 종류가 4, 15가 아닐 때만 텍스트를 출력한다
            if (title.getRichText() != null
                    || XlsxWriteUtils.resolveChartType(object, getChartKind()) != 4
                    && XlsxWriteUtils.resolveChartType(object, getChartKind()) != 15) {
                this.writer.print("<c:tx>");
                writer.write();
                this.writer.print("</c:tx>");
            }

            if (this.title.getFrame() != null) {
                ShapeFormatRecord shapeRec = title.getFrame().getShapeFormat();
                BorderRecord borderRec = title.getFrame().getBorder();
                ShapeHolderRecord shapeHolder = title.getFrame().getShapeHolder();
                boolean isShadow = title.getFrame().hasShadow();
                // A missing or automatic fill is replaced by the factory's zero record, and a
                // missing or automatic border by the subtitle border record, so the shape writer
                // gets explicit records instead of automatic ones.
                if ((shapeRec == null) || shapeRec.isAuto()) {
                    shapeRec = ChartRecordFactory.createZeroRecord();
                }

                if ((borderRec == null) || borderRec.isAuto()) {
                    borderRec = ChartRecordFactory.createSubtitleBorderRecord();
                }

                ChartShapePropertiesWriter propWriter = new ChartShapePropertiesWriter(
                        this.imageRenderer, shapeRec, borderRec, getChartDataSet(),
                        getChartKind(), this.document, this.writer);
                if (isShadow) {
                    propWriter.setShadowEnabled(true);
                }
                // The shadow flag and the shape holder must be set before write() for them to
                // affect the output.
                propWriter.setShapeRecord(shapeHolder);
                propWriter.write();
            } else {
                // Without a frame, the title gets no fill and a 25400-wide outline that is itself
                // unfilled, so nothing is drawn around it.
                this.writer.print("<c:spPr>");
                this.writer.print("<a:noFill/>");
                this.writer.print("<a:ln w=\"25400\">");
                this.writer.print("<a:noFill/>");
                this.writer.print("</a:ln>");
                this.writer.print("</c:spPr>");
            }
        }
    }
}
