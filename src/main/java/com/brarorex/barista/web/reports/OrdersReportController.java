/*
 * Exports filtered orders of a room as a downloadable CSV for operators. The request's filter
 * fields and paging go to OrdersService.process to select one page of orders. That page's content
 * goes to OrdersReportService, together with the client's UTC offset, to render the CSV text. The
 * text is returned with CSV content-type and attachment headers. Known failures are mapped to HTTP
 * statuses instead of propagating: an unknown status id or a bad date range gives 400, and an IO
 * failure while rendering gives 500.
 */
package com.brarorex.barista.web.reports;

import com.brarorex.barista.domain.order.InvalidDateRangeException;
import com.brarorex.barista.domain.order.Order;
import com.brarorex.barista.domain.order.OrdersReportService;
import com.brarorex.barista.domain.order.OrdersService;
import com.brarorex.barista.domain.orderstatus.OrderStatusNotFoundException;
import com.brarorex.barista.web.GrumpyResponseKt;
import com.brarorex.barista.web.orders.requests.OrdersFilterRequest;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;

@Controller
@RequestMapping("/reports/orders")
public class OrdersReportController {

    private static final Logger log = LoggerFactory.getLogger(OrdersReportController.class);


    private final OrdersService ordersService;
    private final OrdersReportService ordersReportService;

    @Autowired
    public OrdersReportController(
            OrdersService ordersService,
            OrdersReportService ordersReportService
    ) {
        this.ordersService = ordersService;
        this.ordersReportService = ordersReportService;
    }

    @GetMapping
    @PreAuthorize("hasRole('OPERATOR')")
    public ResponseEntity ordersReport(
            @RequestParam Long roomId,
            OrdersFilterRequest filter,
            @RequestParam(required = false, defaultValue = "0") int utcOffset,
            Pageable pageable
    ) {
        try {
            // Only the single page chosen by pageable is exported. Orders beyond that page are not
            // in the CSV, so the client must request a large enough page to get them all.
            Page<Order> page = ordersService.process(
                    roomId,
                    filter.getKeyword(),
                    filter.getStatusId(),
                    filter.getProductId(),
                    filter.getOrderDateRangeFilter(),
                    pageable
            );
            String csv = ordersReportService.csvContent(roomId, page.getContent(), utcOffset);
            HttpHeaders headers = new HttpHeaders();
            // The charset is declared explicitly so spreadsheet tools decode non-ASCII text in the
            // CSV as UTF-8.
            headers.set("Content-Type", "text/csv; charset=utf-8");
            // Attachment disposition makes browsers download the body as a file named orders.csv
            // rather than display it.
            headers.set("Content-Disposition", String.format("attachment;filename=\"%s\"", "orders.csv"));
            return ResponseEntity.ok().headers(headers).body(csv);
        } catch (OrderStatusNotFoundException e) {
            // An unknown status id is logged and answered with an empty 400 body.
            log.warn("Cannot process invalid statusId of {}", filter.getStatusId());
            return ResponseEntity.badRequest().build();
        } catch (InvalidDateRangeException e) {
            // A bad date range is answered with a 400 whose body is built from the exception by
            // grumpyResponse.
            return ResponseEntity.badRequest().body(GrumpyResponseKt.grumpyResponse(e));
        } catch (IOException e) {
            // A failure while writing the CSV yields an empty 500, and nothing is logged here.
            return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).build();
        }
    }

}
