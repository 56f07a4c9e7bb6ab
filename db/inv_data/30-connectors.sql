-- inv_data: rows read by the connectors. Re-runnable: replaces its own s_system rows.
-- e-invoice printer of the station (device status): port = an IP (network printer, raw TCP 9100) or COMn (serial); model.
-- The invoice panel reads s_system's islands (10-core) with inv_range_e_detl and inv<yyyyMM>_x (90-invoice).
delete from s_system where id in (301, 302);
insert into s_system values (301, '站務開立電子發票連接埠', '127.0.0.1'), (302, '站務開立電子發票機型', 'W810C');
